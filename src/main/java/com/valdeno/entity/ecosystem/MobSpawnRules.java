/*
 * Decides whether a snail may spawn at a position: it needs natural soft ground beneath and an
 * open, dry spot.
 */
package com.valdeno.entity.ecosystem;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MobSpawnRules {
    private MobSpawnRules() {}

    public static boolean snail(ServerLevelAccessor world, BlockPos pos) {
        BlockState floor = world.getBlockState(pos.below());
        // Accepts the same ground as the tortoise's safeSoil plus clay, muddy mangrove roots and
        // moss carpet.
        boolean suitableGround = floor.is(BlockTags.DIRT) || floor.is(Blocks.GRASS_BLOCK)
                || floor.is(Blocks.PODZOL) || floor.is(Blocks.MYCELIUM)
                || floor.is(Blocks.MOSS_BLOCK) || floor.is(Blocks.CLAY)
                || floor.is(Blocks.MUD) || floor.is(Blocks.MUDDY_MANGROVE_ROOTS)
                || floor.is(Blocks.MOSS_CARPET);
        // The spawn block must have no collision and no fluid, and the block above no fluid, so
        // waterlogged blocks prevent spawning.
        return suitableGround
                && world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()
                && world.getBlockState(pos).getFluidState().isEmpty()
                && world.getBlockState(pos.above()).getFluidState().isEmpty();
    }
}
