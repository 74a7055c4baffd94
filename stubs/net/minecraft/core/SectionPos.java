// Stand-in for Minecraft's net.minecraft.core.SectionPos, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

/** A 16x16x16 section of a level, by section coordinates (block coordinates >> 4). */
public final class SectionPos {
    private SectionPos() {
    }

    // Packed as a block position is; section coordinates fit well inside its ranges.
    public static long asLong(int x, int y, int z) {
        return BlockPos.asLong(x, y, z);
    }
}
