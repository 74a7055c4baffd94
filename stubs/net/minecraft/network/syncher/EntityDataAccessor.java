// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof EntityDataAccessor<?> accessor && accessor.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
