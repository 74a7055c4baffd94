/*
 * A feature with no config, shared through a single instance and a unit codec, that carves a
 * near-surface basin. place first checks the origin: its height, its ground type, the block four
 * below, and the flatness six blocks out in each horizontal direction. It then picks a random size
 * and uses a jittered ellipse per column to lay a limestone-and-moss rim, clear the inside to
 * water below a waterline and air above it, and reface the floor. Finally it sets exposed roots
 * near the rim. It returns true only if the rim or the clearing changed a block.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.MapCodec;
import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class CenoteFeature implements Feature {
    public static final CenoteFeature INSTANCE = new CenoteFeature();
    public static final MapCodec<CenoteFeature> CODEC = MapCodec.unit(INSTANCE);

    private CenoteFeature() {
    }

    @Override
    public MapCodec<CenoteFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random,
                         BlockPos origin) {
        // Cuts a basin, partly filled with water, into fairly level natural ground near the surface.
        int y = origin.getY() - 1;
        // Rejects origins below 70 and within 16 blocks of the world's top.
        if (y < 70 || y > world.getMaxY() - 16) return false;
        BlockPos center = new BlockPos(origin.getX(), y, origin.getZ());
        if (!isNaturalGround(world.getBlockState(center))) return false;

        // Never breach a cave discovered beneath the planned floor.
        if (!isNaturalGround(world.getBlockState(center.below(4)))
                && !world.getBlockState(center.below(4)).is(Blocks.STONE)) return false;
        // In each of the four horizontal directions, the surface 6 blocks out must be within 3
        // blocks of y and be natural ground.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos check = center.relative(direction, 6);
            int neighborTop = world.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                    check.getX(), check.getZ()) - 1;
            if (Math.abs(neighborTop - y) > 3
                    || !isNaturalGround(world.getBlockState(check.atY(neighborTop)))) return false;
        }

        // The radius is 5 to 7 and the depth is 8 to 11. For example, with y=80 and depth 10, the
        // waterline is 74, so a center column with its floor at 70 holds water from 70 to 74 and
        // air from 75 to 80.
        int radius = 5 + random.nextInt(3);
        int depth = 8 + random.nextInt(4);
        int waterline = y - depth + 4;
        // Squash, between 0.9 and 1.1, stretches or narrows the ellipse along x only.
        double squash = 0.9 + random.nextDouble() * 0.2;
        int blocksChanged = 0;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                // Jitter ranges from 0.82 to 1.04 and depends only on the offsets, so the outline
                // wobbles the same way for any given radius.
                double jitter = 0.93 + 0.11 * Math.sin(dx * 3.3 + dz * 1.7);
                double distance = Math.sqrt((dx * dx / (squash * squash)) + dz * dz);
                // Columns with normalized below 0.88 are carved. From 0.88 to 1.13 they form the
                // rim, and beyond that they are left untouched.
                double normalized = distance / (radius * jitter);
                if (normalized > 1.13) continue;
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int terrainY = world.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                // Columns whose surface sits more than 4 blocks from y are skipped, both on the
                // rim and inside.
                if (Math.abs(terrainY - y) > 4) continue;
                if (normalized >= 0.88 && normalized <= 1.13) {
                    mutable.set(x, terrainY, z);
                    // Uneven rim of limestone and moss around the basin.
                    if (isNaturalGround(world.getBlockState(mutable)) && random.nextFloat() < 0.64F) {
                        world.setBlock(mutable, random.nextInt(4) == 0
                                ? Blocks.MOSS_BLOCK.defaultBlockState()
                                : ValdenoBlocks.CENOTE_LIMESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        blocksChanged++;
                    }
                    continue;
                }
                // Contour follows a circle's profile. At normalized 0.6 it gives sqrt(0.64)=0.8,
                // so with depth 10 the floor is y-8. The Math.max keeps every inner column at
                // least one block deep.
                double contour = Math.sqrt(Math.max(0.0, 1.0 - normalized * normalized));
                int floorY = y - Math.max(1, (int) Math.round(depth * contour));
                for (int cy = floorY; cy <= terrainY; cy++) {
                    mutable.set(x, cy, z);
                    BlockState old = world.getBlockState(mutable);
                    // Bedrock, and below it any block outside the listed ground and stone types,
                    // is left in place within the carved span.
                    if (old.is(Blocks.BEDROCK)) continue;
                    if (!isNaturalGround(old) && !old.is(Blocks.STONE) && !old.is(Blocks.ANDESITE)
                            && !old.is(Blocks.DIORITE) && !old.is(Blocks.GRANITE)
                            && !old.is(Blocks.TUFF) && !old.is(Blocks.CALCITE) && !old.isAir()) continue;
                    world.setBlock(mutable, cy <= waterline
                            ? Blocks.WATER.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    blocksChanged++;
                }
                // The block just under the floor becomes limestone, or moss one time in five, but
                // only if it is natural ground or stone. These changes do not add to
                // blocksChanged.
                mutable.set(x, floorY - 1, z);
                BlockState floor = world.getBlockState(mutable);
                if (isNaturalGround(floor) || floor.is(Blocks.STONE))
                    world.setBlock(mutable, random.nextInt(5) == 0
                            ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : ValdenoBlocks.CENOTE_LIMESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Exposed roots placed on the ground around the rim.
        for (int i = 0; i < 5; i++) {
            // Directions are drawn independently, so several roots can land on the same axis
            // point. Each root sits radius or radius+1 blocks out.
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            int distance = radius + random.nextInt(2);
            int x = origin.getX() + direction.getStepX() * distance;
            int z = origin.getZ() + direction.getStepZ() * distance;
            int surface = world.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
            BlockPos position = new BlockPos(x, surface, z);
            // The root's pillar axis matches its direction, so it lies flat along the line from
            // the center.
            if (isNaturalGround(world.getBlockState(position)))
                world.setBlock(position, ValdenoBlocks.EXPOSED_ROOT.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, direction.getAxis()), Block.UPDATE_CLIENTS);
        }
        return blocksChanged > 0;
    }

    /**
     * Moss and cenote limestone count as natural ground, so ground this feature has already
     * refaced still passes the checks.
     */
    private static boolean isNaturalGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK) || state.is(ValdenoBlocks.ROOTED_FOREST_SOIL)
                || state.is(ValdenoBlocks.CENOTE_LIMESTONE);
    }
}
