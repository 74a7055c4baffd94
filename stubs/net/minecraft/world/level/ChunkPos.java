// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

/** A 16 x 16 column of the world, by chunk coordinates. */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
