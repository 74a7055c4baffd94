// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

/** The kind of value a synched data slot holds; the stand-in sends nothing, so it only names it. */
public final class EntityDataSerializer<T> {
    EntityDataSerializer(String name) {
    }

    EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
