// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.FlyingPathNavigation, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;

/** Flies the straight line through free space, one node per block in three dimensions. */
public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * The body is empty: in Minecraft this sets whether paths may pass through doors, but this
     * stub ignores the flag.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {
    }

    @Override
    boolean canUpdatePath() {
        return true;
    }

    @Override
    Node startNode() {
        BlockPos pos = this.mob.blockPosition();
        return new Node(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    int stepCount(Node start, BlockPos target) {
        return Math.max(Math.abs(target.getX() - start.x),
                Math.max(Math.abs(target.getY() - start.y), Math.abs(target.getZ() - start.z)));
    }

    @Override
    Node nextNode(Node last, int x, int y, int z) {
        int height = Math.max(1, (int) Math.ceil(this.mob.getBbHeight()));
        for (int dy = 0; dy < height; dy++) {
            BlockPos pos = new BlockPos(x, y + dy, z);
            if (!this.level.getBlockState(pos).getCollisionShape(this.level, pos).isEmpty()) return null;
        }
        return new Node(x, y, z);
    }
}
