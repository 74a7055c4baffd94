// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.GroundPathNavigation, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;

/**
 * Walks over the ground: each step of the line goes to the same height, one block up or up to
 * three blocks down, wherever the mob can stand.
 */
public class GroundPathNavigation extends PathNavigation {
    private static final int MAX_DROP = 3;
    // How far below a mob in the air its start node is looked for.
    private static final int START_SEARCH_DEPTH = 16;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    boolean canUpdatePath() {
        return this.mob.onGround() || this.mob.isInWater() || this.mob.isInLava() || this.mob.isPassenger();
    }

    @Override
    Node startNode() {
        // Half a block up, so a mob standing on a block lower than full height starts above it.
        BlockPos pos = BlockPos.containing(this.mob.getX(), this.mob.getY() + 0.5, this.mob.getZ());
        // A mob on the ground starts where it stands, also on top of another entity or inside a low block.
        if (this.mob.onGround()) return new Node(pos.getX(), pos.getY(), pos.getZ());
        for (int depth = 0; depth <= START_SEARCH_DEPTH; depth++) {
            BlockPos at = pos.below(depth);
            if (this.canStandAt(at.getX(), at.getY(), at.getZ())) return new Node(at.getX(), at.getY(), at.getZ());
        }
        return null;
    }

    @Override
    int stepCount(Node start, BlockPos target) {
        return Math.max(Math.abs(target.getX() - start.x), Math.abs(target.getZ() - start.z));
    }

    @Override
    Node nextNode(Node last, int x, int y, int z) {
        if (this.canStandAt(x, last.y, z)) return new Node(x, last.y, z);
        if (this.isFree(last.x, last.y + 1, last.z) && this.canStandAt(x, last.y + 1, z)) return new Node(x, last.y + 1, z);
        for (int drop = 1; drop <= MAX_DROP; drop++) {
            if (!this.isFree(x, last.y - drop + 1, z)) return null;
            if (this.canStandAt(x, last.y - drop, z)) return new Node(x, last.y - drop, z);
        }
        return null;
    }

    private boolean canStandAt(int x, int y, int z) {
        if (!this.isFree(x, y, z)) return false;
        BlockPos below = new BlockPos(x, y - 1, z);
        if (!this.level.getBlockState(below).getCollisionShape(this.level, below).isEmpty()) return true;
        // A mob that floats may keep to the water.
        return this.canFloat && !this.level.getFluidState(new BlockPos(x, y, z)).isEmpty();
    }

    // Free when the blocks the mob's height takes up from (x, y, z) have no collision.
    private boolean isFree(int x, int y, int z) {
        int height = Math.max(1, (int) Math.ceil(this.mob.getBbHeight()));
        for (int dy = 0; dy < height; dy++) {
            BlockPos pos = new BlockPos(x, y + dy, z);
            if (!this.level.getBlockState(pos).getCollisionShape(this.level, pos).isEmpty()) return false;
        }
        return true;
    }
}
