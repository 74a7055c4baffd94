// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>("string");
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>("boolean");

    private EntityDataSerializers() {
    }
}
