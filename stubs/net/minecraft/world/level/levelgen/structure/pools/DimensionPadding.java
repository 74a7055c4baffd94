// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.DimensionPadding, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

// Blocks a jigsaw assembly keeps clear of the world's bottom and top.
public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
