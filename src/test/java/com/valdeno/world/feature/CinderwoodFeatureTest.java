/*
 * Tests the TREES and POOLS instances of CinderwoodFeature at a fixed origin with seeded
 * randomness. place calls feature.place with a fresh chunk generator and a random source built
 * from the given seed. isLog accepts any of the three log blocks the trees use. The tests check
 * trunk height and how often a watching log appears over 30 seeds, the shape of a pool and the ash
 * soil under it, and sites where both features refuse and leave the level untouched.
 */
package com.valdeno.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.junit.jupiter.api.Test;

class CinderwoodFeatureTest {
    static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    static boolean place(ServerLevel level, CinderwoodFeature feature, long seed) {
        // Building the random source from the seed makes each placement repeatable, so a failing
        // seed can be rerun.
        return feature.place(level, new ChunkGenerator(level), RandomSource.create(seed), ORIGIN);
    }

    static boolean isLog(BlockState state) {
        return state.is(CinderwoodBlocks.CHARRED_LOG) || state.is(CinderwoodBlocks.EMBER_LOG)
                || state.is(CinderwoodBlocks.WATCHING_LOG);
    }

    @Test
    void charredTreesGrowFiveToEightHighWithAWatchingLogOneTreeInThree() {
        int watching = 0;
        for (long seed = 0; seed < 30; seed++) {
            ServerLevel level = TestWorld.level();
            assertTrue(place(level, CinderwoodFeature.TREES, seed));
            int height = 0;
            while (isLog(level.getBlockState(ORIGIN.above(height)))) height++;
            assertTrue(height >= 5 && height <= 8, "height " + height);
            // Only the second trunk block, one above the origin, is checked for the watching log.
            if (level.getBlockState(ORIGIN.above(1)).is(CinderwoodBlocks.WATCHING_LOG)) watching++;
            BlockState soil = level.getBlockState(ORIGIN.below());
            assertTrue(soil.is(CinderwoodBlocks.CORRUPTED_GRASS) || soil.is(CinderwoodBlocks.ASH_SOIL));
        }
        // Thirty seeds at one in three gives about 10 expected trees with a watching log; the
        // range 5 to 15 leaves room for chance.
        assertTrue(watching >= 5 && watching <= 15, "watching " + watching);
    }

    @Test
    void aMirePoolOfRadiusTwoOrThreeLiesOverAshSoil() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.DIRT, 4);
        level.setBlock(ORIGIN.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        for (int x = -4; x <= 4; x++) {
            // The dirt layer at y 62 across the whole 9 by 9 area gives the pool soil to turn into
            // ash soil under every mire block.
            for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 62, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        }
        assertTrue(place(level, CinderwoodFeature.POOLS, 3));
        int mire = 0;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (level.getBlockState(new BlockPos(x, 63, z)).is(CinderwoodBlocks.MIRE)) {
                    mire++;
                    assertTrue(level.getBlockState(new BlockPos(x, 62, z)).is(CinderwoodBlocks.ASH_SOIL));
                }
            }
        }
        // 13 and 29 are the number of blocks whose squared distance from the centre is at most 4
        // and at most 9: 5 + 3 + 3 + 1 + 1 = 13 for radius 2, and 7 + 5 + 5 + 5 + 5 + 1 + 1 = 29
        // for radius 3.
        assertTrue(mire == 13 || mire == 29, "mire " + mire);
    }

    @Test
    void sitesOverFoundationsOrWaterOrWithoutSoilAreRefusedUntouched() {
        ServerLevel level = TestWorld.level();
        // A foundation 16 blocks below the origin makes both features refuse.
        level.setBlock(ORIGIN.below(16), ValdenoBlocks.GROVE_FOUNDATION.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(place(level, CinderwoodFeature.TREES, 1));
        assertFalse(place(level, CinderwoodFeature.POOLS, 1));

        ServerLevel wet = TestWorld.level();
        // Water at (3, 2, 3), off to the side and above the origin, is enough to refuse the tree,
        // and the origin stays air.
        wet.setBlock(ORIGIN.offset(3, 2, 3), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(place(wet, CinderwoodFeature.TREES, 1));
        assertTrue(wet.getBlockState(ORIGIN).isAir());

        ServerLevel shallow = TestWorld.level();
        // This test lays no dirt in this level; the pool is refused and the grass under the origin
        // stays grass.
        assertFalse(place(shallow, CinderwoodFeature.POOLS, 1));
        assertEquals(Blocks.GRASS_BLOCK, shallow.getBlockState(ORIGIN.below()).getBlock());
    }
}
