// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class SpawnPlacementTypes {
    /** A sturdy top below, and no collision or fluid in the feet and head blocks. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return false;
        BlockPos head = pos.above();
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty()
                && level.getBlockState(head).getCollisionShape(level, head).isEmpty() && level.getFluidState(head).isEmpty();
    };

    private SpawnPlacementTypes() {
    }
}
