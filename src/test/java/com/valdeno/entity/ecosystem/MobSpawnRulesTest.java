/*
 * Checks where four ecosystem creatures may spawn, using a fresh level for every ground setup so a
 * block placed for one check never leaks into another. The on helper lays the chosen block
 * directly under a fixed spot, and spawns asks the vanilla spawn placement registry whether a
 * natural spawn there passes. The snail rule is also called directly, and entry reads a creature's
 * biome listing back as "weight min-max" text, or "none" when it is absent.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.stream.IntStream;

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

class MobSpawnRulesTest {
    /**
     * Creatures are tested standing at this block, with the ground block one below it.
     */
    private static final BlockPos SPOT = new BlockPos(0, 64, 0);

    private static ServerLevel on(Block ground) {
        ServerLevel level = TestWorld.level();
        level.setBlock(SPOT.below(), ground.defaultBlockState(), Block.UPDATE_ALL);
        return level;
    }

    private static boolean spawns(EntityType<?> type, ServerLevel level) {
        // Goes through the rule registered for the type, the same check natural spawning uses,
        // with the level's own random source.
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, SPOT, level.getRandom());
    }

    private static String entry(ResourceKey<Biome> biome, EntityType<?> type) {
        // Only the creature category is searched and only the first match is formatted; weight 12
        // with groups of 3 to 5 reads "12 3-5".
        return BiomeModifications.spawns(biome, MobCategory.CREATURE).stream().filter(spawn -> spawn.type() == type)
                .map(spawn -> spawn.weight() + " " + spawn.minCount() + "-" + spawn.maxCount()).findFirst().orElse("none");
    }

    @Test
    void theSnailWantsSoftGroundWithDryAirAbove() {
        // Grass and moss carpet are accepted as ground, stone is not.
        assertTrue(MobSpawnRules.snail(on(Blocks.GRASS_BLOCK), SPOT));
        assertTrue(MobSpawnRules.snail(on(Blocks.MOSS_CARPET), SPOT));
        assertFalse(MobSpawnRules.snail(on(Blocks.STONE), SPOT));
        // Water in the standing spot or the block above it, or stone in the standing spot, each
        // refuses the snail even on grass.
        ServerLevel wet = on(Blocks.GRASS_BLOCK);
        wet.setBlock(SPOT, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(MobSpawnRules.snail(wet, SPOT));
        ServerLevel flooded = on(Blocks.GRASS_BLOCK);
        flooded.setBlock(SPOT.above(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(MobSpawnRules.snail(flooded, SPOT));
        ServerLevel buried = on(Blocks.GRASS_BLOCK);
        buried.setBlock(SPOT, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(MobSpawnRules.snail(buried, SPOT));
        // Mud passes the registered rule for the lantern snail.
        assertTrue(spawns(EcosystemRegistration.LANTERN_SNAIL, on(Blocks.MUD)));
    }

    @Test
    void eachCreatureKeepsToItsGroundAndLight() {
        assertTrue(spawns(EcosystemRegistration.BURROW_DEER, on(Blocks.GRASS_BLOCK)));
        assertFalse(spawns(EcosystemRegistration.BURROW_DEER, on(Blocks.MOSS_BLOCK)));
        ServerLevel night = on(Blocks.GRASS_BLOCK);
        // Day time 18000 is night; the deer that spawns on grass by day is refused then.
        night.setDayTime(18000);
        assertFalse(spawns(EcosystemRegistration.BURROW_DEER, night));

        assertTrue(spawns(EcosystemRegistration.LICHEN_TORTOISE, on(Blocks.MOSS_BLOCK)));
        // Moss is accepted for the tortoise when dry, grass only once rain starts, and stone is
        // refused even in rain.
        ServerLevel dry = on(Blocks.GRASS_BLOCK);
        assertFalse(spawns(EcosystemRegistration.LICHEN_TORTOISE, dry));
        dry.setWeatherParameters(0, 0, true, false);
        assertTrue(spawns(EcosystemRegistration.LICHEN_TORTOISE, dry));
        ServerLevel rainyStone = on(Blocks.STONE);
        rainyStone.setWeatherParameters(0, 0, true, false);
        assertFalse(spawns(EcosystemRegistration.LICHEN_TORTOISE, rainyStone));

        ServerLevel stone = on(Blocks.STONE);
        ServerLevel grass = on(Blocks.GRASS_BLOCK);
        // The stoneback rule has a random part: on stone it passes in at least 1 and fewer than 60
        // of 200 tries, on grass in none.
        long stoneSpawns = IntStream.range(0, 200).filter(i -> spawns(EcosystemRegistration.STONEBACK, stone)).count();
        assertTrue(stoneSpawns > 0 && stoneSpawns < 60);
        assertFalse(IntStream.range(0, 200).anyMatch(i -> spawns(EcosystemRegistration.STONEBACK, grass)));
    }

    @Test
    void creaturesAreListedInTheirBiomes() {
        // Forest lists the deer but not the stoneback, and swamp has no deer entry.
        assertEquals("12 3-5", entry(Biomes.FOREST, EcosystemRegistration.BURROW_DEER));
        assertEquals("none", entry(Biomes.SWAMP, EcosystemRegistration.BURROW_DEER));
        assertEquals("14 1-2", entry(Biomes.LUSH_CAVES, EcosystemRegistration.LANTERN_SNAIL));
        assertEquals("4 1-2", entry(Biomes.DARK_FOREST, EcosystemRegistration.LICHEN_TORTOISE));
        assertEquals("2 1-1", entry(Biomes.STONY_PEAKS, EcosystemRegistration.STONEBACK));
        assertEquals("none", entry(Biomes.FOREST, EcosystemRegistration.STONEBACK));
    }
}
