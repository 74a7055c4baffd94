// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

/** The kind of value a synched data slot holds; the stand-in sends nothing, so it only names it. */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
