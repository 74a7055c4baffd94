// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Node, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** One block position on a path. */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int distanceManhattan(BlockPos pos) {
        return Math.abs(this.x - pos.getX()) + Math.abs(this.y - pos.getY()) + Math.abs(this.z - pos.getZ());
    }
}
