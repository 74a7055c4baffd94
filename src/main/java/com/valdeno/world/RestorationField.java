/*
 * Static checks built on one test, stable, which the other methods here and ResinWardField rely
 * on. A position counts as stable only if its chunk is loaded and it holds a resin lantern that is
 * lit and not in alarm.
 */
package com.valdeno.world;

import com.valdeno.block.ResinLanternBlock;
import com.valdeno.block.RestorationBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Checks on resin lanterns and the area around them. */
public final class RestorationField {
    private RestorationField() {}

    public static boolean stable(Level level, BlockPos lantern) {
        // A lantern in an unloaded chunk counts as not stable.
        if (!level.hasChunkAt(lantern)) return false;
        BlockState state = level.getBlockState(lantern);
        return state.is(RestorationBlocks.RESIN_LANTERN)
                && state.getValue(BlockStateProperties.LIT)
                && !state.getValue(ResinLanternBlock.ALARM);
    }

    public static boolean threats(Level level, BlockPos ward, int radius) {
        Vec3 center = Vec3.atCenterOf(ward);
        // The cube grown by radius is trimmed to a sphere around the ward's block center: with
        // radius 8, a monster near a corner at about 13.9 blocks is rejected.
        return !level.getEntitiesOfClass(Monster.class, new AABB(ward).inflate(radius),
                m -> m.isAlive() && !m.isRemoved()
                        && m.distanceToSqr(center) <= radius * radius).isEmpty();
    }

    /** True when a stable lantern stands three blocks away in each horizontal direction. */
    public static boolean circle(Level level, BlockPos center) {
        // Checks positions exactly three blocks north, south, east and west at the same height,
        // and returns false at the first one that fails.
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (!stable(level, center.relative(d, 3))) return false;
        return true;
    }

    /** True when a stable lantern lies within four blocks. */
    public static boolean nearLantern(Level level, BlockPos center) {
        // Scans a 9 by 4 by 9 box from one below to two above, keeping positions with squared
        // distance at most 16: (4,0,0) gives 16 and counts, while (3,0,3) gives 18 and does not.
        // The loop returns at the first stable lantern.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, 2, 4)))
            if (p.distSqr(center) <= 16D && stable(level, p)) return true;
        return false;
    }
}
