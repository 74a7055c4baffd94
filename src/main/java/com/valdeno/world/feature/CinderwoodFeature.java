/*
 * Places two kinds of natural Cinderwood growth: small mire ponds or single charred trees with
 * branches, a leaf canopy and ground plants. Every placement first rejects sites that sit over
 * grove or sanctuary foundations or lack soil at a usable height. It then checks the whole target
 * area before writing any block, so a rejected site is left unchanged. The pool flag, fixed per
 * instance, decides which of the two builds place runs.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.MapCodec;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.NatureBlocks;
import com.valdeno.block.WatchingOakBlock;
import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Natural Cinderwood tree groves and mire ponds. */
public final class CinderwoodFeature implements Feature {
    /**
     * The two shared instances differ only in the pool flag; each unit codec always decodes to its
     * own instance, so the feature carries no configuration.
     */
    public static final CinderwoodFeature TREES = new CinderwoodFeature(false);
    public static final CinderwoodFeature POOLS = new CinderwoodFeature(true);
    public static final MapCodec<CinderwoodFeature> TREE_CODEC = MapCodec.unit(TREES);
    public static final MapCodec<CinderwoodFeature> POOL_CODEC = MapCodec.unit(POOLS);

    private final boolean pool;

    private CinderwoodFeature(boolean pool) {
        this.pool = pool;
    }

    @Override public MapCodec<CinderwoodFeature> codec() {
        return pool ? POOL_CODEC : TREE_CODEC;
    }

    /**
     * Accepts vanilla grass, dirt, coarse dirt and podzol plus three Cinderwood soils; the ground
     * test, pond checks, soil repaint and plant placement all call this, so adding a block here
     * widens all of them.
     */
    private static boolean soil(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL) || state.is(CinderwoodBlocks.ASH_SOIL)
                || state.is(CinderwoodBlocks.CORRUPTED_DIRT) || state.is(CinderwoodBlocks.CORRUPTED_GRASS);
    }

    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        BlockPos ground = origin.below();
        // origin.below(1) is ground itself, so the scan covers ground and the 15 blocks under it.
        for (int depth = 1; depth <= 16; depth++) {
            BlockState below = level.getBlockState(origin.below(depth));
            if (ValdenoBlocks.isGroveFoundation(below)
                    || below.is(ValdenoBlocks.SANCTUARY_FOUNDATION)) {
                return false;
            }
        }
        // The 12-block margin under the ceiling covers the tallest tree's clearance check, which
        // reaches height 8 plus 2 above ground.
        if (!soil(level.getBlockState(ground)) || ground.getY() < level.getMinY() + 4
                || ground.getY() > level.getMaxY() - 12) {
            return false;
        }
        if (pool) {
            // Radius is 2 or 3; the disc x*x+z*z<=r*r covers 13 columns at radius 2 and 29 at
            // radius 3.
            int radius = 2 + random.nextInt(2);
            // Check the whole basin first so a failed attempt never leaves a half-painted pond.
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radius * radius) {
                        for (int y = -1; y <= 0; y++) {
                            // Both the surface block and the one under it must be soil, because
                            // the last pass overwrites both.
                            if (!soil(level.getBlockState(ground.offset(x, y, z)))) return false;
                        }
                    }
                }
            }
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radius * radius) {
                        BlockPos pos = ground.offset(x, 0, z);
                        // The block above each pond cell must be replaceable, so mire is never
                        // written under a solid block.
                        if (!level.getBlockState(pos.above()).canBeReplaced()) return false;
                    }
                }
            }
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radius * radius) {
                        BlockPos pos = ground.offset(x, 0, z);
                        // Ash soil lines the basin under each mire block.
                        level.setBlock(pos.below(), CinderwoodBlocks.ASH_SOIL.defaultBlockState(), Block.UPDATE_CLIENTS);
                        level.setBlock(pos, CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            return true;
        }
        // Trunk height is 5 to 8 logs.
        int height = 5 + random.nextInt(4);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Reject sites above protected foundations or without clear space for trunk and canopy.
                for (int depth = 1; depth <= 16; depth++) {
                    BlockState support = level.getBlockState(origin.offset(x, -depth, z));
                    if (ValdenoBlocks.isGroveFoundation(support)
                            || support.is(ValdenoBlocks.SANCTUARY_FOUNDATION)) return false;
                }
                // Clearance spans height+2 blocks over a 7x7 square, which holds the branches (two
                // blocks out) and the canopy (up to height+1).
                for (int y = 1; y <= height + 2; y++) {
                    BlockState state = level.getBlockState(ground.offset(x, y, z));
                    if (!state.canBeReplaced() || !state.getFluidState().isEmpty()) return false;
                }
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Repaint surface soil close to the ground level within a radius of four.
                if (x * x + z * z > 16) continue;
                // The column's top is taken from OCEAN_FLOOR_WG. It is repainted only if it lies
                // within two blocks of ground Y and is soil; one in four becomes ash soil, the
                // rest corrupted grass.
                int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, ground.getX() + x, ground.getZ() + z) - 1;
                BlockPos pos = new BlockPos(ground.getX() + x, y, ground.getZ() + z);
                if (Math.abs(y - ground.getY()) <= 2 && soil(level.getBlockState(pos))) {
                    level.setBlock(pos, (random.nextInt(4) == 0 ? CinderwoodBlocks.ASH_SOIL
                            : CinderwoodBlocks.CORRUPTED_GRASS).defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int y = 1; y <= height; y++) {
            // Each trunk block is independently an ember log with chance 1 in 5, otherwise a
            // charred log.
            level.setBlock(ground.above(y), (random.nextInt(5) == 0 ? CinderwoodBlocks.EMBER_LOG
                    : CinderwoodBlocks.CHARRED_LOG).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // One tree in three gets a watching log in place of the trunk block two above ground,
        // facing a random horizontal direction.
        if (random.nextInt(3) == 0) {
            level.setBlock(ground.above(2), CinderwoodBlocks.WATCHING_LOG.defaultBlockState()
                    .setValue(WatchingOakBlock.FACING, Direction.from2DDataValue(random.nextInt(4))), Block.UPDATE_CLIENTS);
        }
        // Branches take three consecutive horizontal directions starting at turn, so one side
        // stays bare. i % 2 raises the middle branch by one block; for example, height 6 puts
        // branches at y 4, 5 and 4.
        int turn = random.nextInt(4);
        for (int i = 0; i < 3; i++) {
            Direction direction = Direction.from2DDataValue((turn + i) % 4);
            int y = height - 2 + i % 2;
            for (int n = 1; n <= 2; n++) {
                // Two logs per branch, their axis along the branch direction; an ember log then
                // sits on top of the tip.
                level.setBlock(ground.above(y).relative(direction, n), CinderwoodBlocks.CHARRED_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, direction.getAxis()), Block.UPDATE_CLIENTS);
            }
            level.setBlock(ground.above(y + 1).relative(direction, 2), CinderwoodBlocks.EMBER_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = height - 1; y <= height + 1; y++) {
                    BlockPos pos = ground.offset(x, y, z);
                    // Random gaps keep the canopy irregular; leaf distance grows with the offset from the trunk top.
                    if (Math.abs(x) + Math.abs(z) <= 3 && random.nextInt(3) == 0 && level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, CinderwoodBlocks.LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE,
                                Math.min(6, Math.abs(x) + Math.abs(z) + Math.abs(y - height) + 1)), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos pos = ground.offset(x, 1, z);
                // Plants go one block above ground where that block is air over soil, with chance
                // 1 in 3 per column; the trunk column is skipped because it is not air.
                if (!level.getBlockState(pos).isAir() || !soil(level.getBlockState(pos.below())) || random.nextInt(3) != 0) {
                    continue;
                }
                // Of 8 outcomes, 2 give a blister bulb, 1 a venom bloom, 2 a corrupted fern and 3
                // withered grass.
                Block plant = switch (random.nextInt(8)) {
                    case 0, 1 -> NatureBlocks.CINDER_BLISTER_BULB;
                    case 2 -> NatureBlocks.VENOM_BLOOM;
                    case 3, 4 -> CinderwoodBlocks.CORRUPTED_FERN;
                    default -> CinderwoodBlocks.WITHERED_GRASS;
                };
                level.setBlock(pos, plant.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }
}
