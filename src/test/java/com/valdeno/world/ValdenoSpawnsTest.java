/*
 * Tests spawn rules and biome spawn lists for the Tocon entity types. on makes a fresh level with
 * a chosen ground block under SPOT and a set time of day. spawns runs the vanilla natural
 * spawn-placement check at SPOT. listed searches a biome's spawn list through Fabric's
 * BiomeModifications for an entry with both the given type and the given weight. The three tests
 * cover the grove types, the wandering types and the exclusion from the Cinderwood.
 */
package com.valdeno.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.tocon.ToconRegistration;
import com.valdeno.world.feature.CorruptedSurfaceFeatureTest;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ValdenoSpawnsTest {
    private static final BlockPos SPOT = new BlockPos(0, 64, 0);

    private static ServerLevel on(Block ground, long dayTime) {
        ServerLevel level = TestWorld.level();
        level.setBlock(SPOT.below(), ground.defaultBlockState(), Block.UPDATE_ALL);
        // Day time 0 is morning and 18000 is midnight, which is how these tests switch between a
        // lit spot and a dark one.
        level.setDayTime(dayTime);
        return level;
    }

    private static boolean spawns(EntityType<?> type, ServerLevel level) {
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, SPOT, level.getRandom());
    }

    private static boolean listed(ResourceKey<Biome> biome, MobCategory category, EntityType<?> type, int weight) {
        // The weight must match exactly, so a listing with any other weight counts as absent.
        return BiomeModifications.spawns(biome, category).stream().anyMatch(spawn -> spawn.type() == type && spawn.weight() == weight);
    }

    @Test
    void grovesToconsNeedLitDirtAndCorruptedOnesDarkDirt() {
        assertTrue(spawns(ToconRegistration.RESIDENT, on(Blocks.GRASS_BLOCK, 0)));
        // Residents are refused on the same grass at night, while the corrupted type is the
        // reverse: it needs podzol in the dark and is refused in daylight.
        assertFalse(spawns(ToconRegistration.RESIDENT, on(Blocks.GRASS_BLOCK, 18000)));
        // The elder is refused on stone even in daylight.
        assertFalse(spawns(ToconRegistration.ELDER, on(Blocks.STONE, 0)));
        assertTrue(spawns(ToconRegistration.CORRUPTED, on(Blocks.PODZOL, 18000)));
        assertFalse(spawns(ToconRegistration.CORRUPTED, on(Blocks.PODZOL, 0)));
        assertTrue(listed(Biomes.FOREST, MobCategory.CREATURE, ToconRegistration.RESIDENT, 6));
        assertTrue(listed(Biomes.DARK_FOREST, MobCategory.CREATURE, ToconRegistration.GUARD, 2));
        assertTrue(listed(Biomes.DARK_FOREST, MobCategory.MONSTER, ToconRegistration.CORRUPTED, 4));
        // Residents appear in the forest list with weight 6 but not in the meadow list.
        assertFalse(listed(Biomes.MEADOW, MobCategory.CREATURE, ToconRegistration.RESIDENT, 6));
    }

    @Test
    void wanderingToconsNeedSturdyDryLitGroundAcrossTheOverworld() {
        assertTrue(spawns(ToconRegistration.FORAGER, on(Blocks.STONE, 0)));
        assertFalse(spawns(ToconRegistration.SCOUT, on(Blocks.STONE, 18000)));
        ServerLevel wet = on(Blocks.STONE, 0);
        // The water fills the spawn block itself, not the ground under it, and that alone makes
        // the forager fail.
        wet.setBlock(SPOT, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(spawns(ToconRegistration.FORAGER, wet));
        assertTrue(listed(Biomes.MEADOW, MobCategory.CREATURE, ToconRegistration.FORAGER, 5));
        assertTrue(listed(Biomes.STONY_PEAKS, MobCategory.CREATURE, ToconRegistration.SCOUT, 4));
        // The nether wastes creature list is empty, so the wandering types are not added there.
        assertEquals(0, BiomeModifications.spawns(Biomes.NETHER_WASTES, MobCategory.CREATURE).size());
    }

    @Test
    void noToconSpawnsInTheCinderwood() {
        // No ground is set in this level; both a grove type and a wandering type are refused
        // there.
        ServerLevel cinderwood = CorruptedSurfaceFeatureTest.cinderwoodLevel();
        assertFalse(spawns(ToconRegistration.RESIDENT, cinderwood));
        assertFalse(spawns(ToconRegistration.FORAGER, cinderwood));
    }
}
