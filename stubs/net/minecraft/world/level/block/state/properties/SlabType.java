// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.SlabType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
