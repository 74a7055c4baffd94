/*
 * Corrupts the natural surface of a whole chunk inside the Cinderwood biome. It swaps grass, dirt
 * variants and shallow stone for their corrupted forms in each of the 256 columns. Columns over
 * foundations or under fluid are skipped. The origin only selects the chunk.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.MapCodec;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.world.Cinderwood;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Converts natural surface material in the Cinderwood columns of a chunk. */
public final class CorruptedSurfaceFeature implements Feature {
    public static final CorruptedSurfaceFeature INSTANCE = new CorruptedSurfaceFeature();
    public static final MapCodec<CorruptedSurfaceFeature> CODEC = MapCodec.unit(INSTANCE);

    private CorruptedSurfaceFeature() {}

    @Override public MapCodec<CorruptedSurfaceFeature> codec() { return CODEC; }

    @Override public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // floorDiv rounds toward negative infinity, so the origin snaps to its chunk's minimum
        // corner even for negative coordinates; for example, x=-5 gives -16.
        int x0 = Math.floorDiv(origin.getX(), 16) * 16;
        int z0 = Math.floorDiv(origin.getZ(), 16) * 16;
        boolean changed = false;
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                // The top block is taken from OCEAN_FLOOR_WG, and the biome is tested at that
                // block.
                int top = world.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
                BlockPos pos = new BlockPos(x, top, z);
                if (!world.getBiome(pos).is(Cinderwood.BIOME)) {
                    continue;
                }
                boolean protectedGround = false;
                // The scan starts at depth 0, so a foundation block that is itself the top also
                // protects the column.
                for (int depth = 0; depth <= 16; depth++) {
                    BlockState below = world.getBlockState(pos.below(depth));
                    if (ValdenoBlocks.isGroveFoundation(below)
                            || below.is(ValdenoBlocks.SANCTUARY_FOUNDATION)) {
                        protectedGround = true;
                        break;
                    }
                }
                // Columns with fluid directly above the top block keep their material.
                if (protectedGround || !world.getFluidState(pos.above()).isEmpty()) {
                    continue;
                }
                // Walks at most 16 blocks down and stops at the world's lowest Y. Grass and dirt
                // variants convert anywhere in that range, stone only within the top four blocks
                // (depth <= 3).
                for (int depth = 0; depth <= 15 && top - depth >= world.getMinY(); depth++) {
                    BlockPos at = pos.below(depth);
                    BlockState state = world.getBlockState(at);
                    Block replacement = state.is(Blocks.GRASS_BLOCK) ? CinderwoodBlocks.CORRUPTED_GRASS
                            : (state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.PODZOL)
                            || state.is(Blocks.ROOTED_DIRT)) ? CinderwoodBlocks.CORRUPTED_DIRT
                            : (state.is(Blocks.STONE) && depth <= 3) ? CinderwoodBlocks.CORRUPTED_STONE : null;
                    if (replacement != null) {
                        world.setBlock(at, replacement.defaultBlockState(), Block.UPDATE_CLIENTS);
                        changed = true;
                    }
                }
            }
        }
        // True only if at least one block was replaced.
        return changed;
    }
}
