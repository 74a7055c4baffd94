/*
 * Tests CorruptedSurfaceFeature and provides cinderwoodLevel, which other tests use to get a level
 * set to the Cinderwood biome. naturalGround lays stone and dirt under the grass across the origin
 * chunk, and place runs the feature at (5, 64, 5) with seed 1. The tests check which layers turn
 * corrupted and which columns are spared, that the shipped biome carries exactly the mod's three
 * features, and that the feature reports false outside the biome or on ground that is already
 * corrupted.
 */
package com.valdeno.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.world.Cinderwood;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

import org.junit.jupiter.api.Test;

public class CorruptedSurfaceFeatureTest {
    /** A level lying in the Cinderwood the mod ships. */
    public static ServerLevel cinderwoodLevel() {
        ServerLevel level = TestWorld.level();
        // The biome key is resolved through the level's own registry access; getOrThrow fails if
        // the Cinderwood biome is not registered there.
        level.setBiome(level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Cinderwood.BIOME));
        return level;
    }

    /** Grass at y 63 over two dirt layers and stone down to y 50, across the chunk at the origin. */
    static void naturalGround(ServerLevel level) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 50; y <= 60; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 61, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 62, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    static boolean place(ServerLevel level) {
        // The feature is placed at (5, 64, 5), but the test checks its changes across the whole
        // chunk from x 0 to 15.
        return CorruptedSurfaceFeature.INSTANCE.place(level, new ChunkGenerator(level), RandomSource.create(1), new BlockPos(5, 64, 5));
    }

    @Test
    void cinderwoodGroundTurnsCorruptedDownToTheFourthStoneLayer() {
        ServerLevel level = cinderwoodLevel();
        naturalGround(level);
        // A foundation at the bottom stone layer under column (3, 3) spares that column, and water
        // standing on the grass at (4, 4) spares that one.
        level.setBlock(new BlockPos(3, 50, 3), ValdenoBlocks.SANCTUARY_FOUNDATION.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(4, 64, 4), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(place(level));
        assertTrue(level.getBlockState(new BlockPos(8, 63, 8)).is(CinderwoodBlocks.CORRUPTED_GRASS));
        assertTrue(level.getBlockState(new BlockPos(8, 61, 8)).is(CinderwoodBlocks.CORRUPTED_DIRT));
        // Counting from the surface, y 63 grass, y 62 and 61 dirt and y 60 stone make the fourth
        // layer, which is the deepest one corrupted; y 59 stays stone.
        assertTrue(level.getBlockState(new BlockPos(8, 60, 8)).is(CinderwoodBlocks.CORRUPTED_STONE));
        assertTrue(level.getBlockState(new BlockPos(8, 59, 8)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(3, 63, 3)).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(new BlockPos(4, 63, 4)).is(Blocks.GRASS_BLOCK));
        // x 16 lies in the next chunk, which the feature leaves alone.
        assertTrue(level.getBlockState(new BlockPos(16, 63, 8)).is(Blocks.GRASS_BLOCK));
    }

    @Test
    void theShippedCinderwoodPlacesTheModsThreeFeatures() {
        Biome cinderwood = cinderwoodLevel().getBiome(BlockPos.ZERO).value();
        // Flattens every generation step's holder set and maps each placed feature to the Feature
        // behind it; comparing as a set ignores order and repeats.
        Set<Feature> features = cinderwood.getGenerationSettings().features().stream().flatMap(HolderSet::stream)
                .map(placed -> placed.value().feature().value().feature()).collect(Collectors.toSet());
        assertEquals(Set.of(CinderwoodFeature.TREES, CinderwoodFeature.POOLS, CorruptedSurfaceFeature.INSTANCE), features);
    }

    @Test
    void nothingChangesOutsideTheCinderwoodOrWhenAlreadyCorrupted() {
        ServerLevel level = TestWorld.level();
        naturalGround(level);
        assertFalse(place(level));
        ServerLevel cinderwood = cinderwoodLevel();
        naturalGround(cinderwood);
        assertTrue(place(cinderwood));
        // The second run on ground that is already corrupted returns false.
        assertFalse(place(cinderwood));
    }
}
