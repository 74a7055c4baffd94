package com.valdeno.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.tocon.ToconRegistration;
import com.valdeno.world.feature.CorruptedSurfaceFeatureTest;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class ValdenoSpawnsTest {
    /** A level at midnight with a lit resin lantern at the origin: block light 15 less the steps to it. */
    static ServerLevel nightWithLantern(ServerLevel level) {
        level.setDayTime(18000);
        RestorationFieldTest.litLantern(level, new BlockPos(0, 64, 0));
        return level;
    }

    static boolean mayStand(EntityType<?> type, ServerLevel level, BlockPos pos) {
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, RandomSource.create(0));
    }

    @Test
    void residentsSpawnInForestsOnLitGrass() {
        ServerLevel level = nightWithLantern(TestWorld.level());
        assertTrue(BiomeModifications.spawns(Biomes.FOREST, MobCategory.CREATURE)
                .contains(new BiomeModifications.Spawn(MobCategory.CREATURE, ToconRegistration.RESIDENT, 6, 1, 3)));
        assertTrue(mayStand(ToconRegistration.RESIDENT, level, new BlockPos(5, 64, 0)));
        assertFalse(mayStand(ToconRegistration.RESIDENT, level, new BlockPos(10, 64, 0)));
    }

    @Test
    void cinderwoodRefusesTheFolkAndDarknessSuitsOnlyTheCorrupted() {
        ServerLevel level = nightWithLantern(TestWorld.level());
        assertTrue(mayStand(ToconRegistration.CORRUPTED, level, new BlockPos(10, 64, 0)));
        assertFalse(mayStand(ToconRegistration.CORRUPTED, level, new BlockPos(5, 64, 0)));
        assertTrue(mayStand(ToconRegistration.FORAGER, level, new BlockPos(5, 64, 0)));

        ServerLevel cinderwood = nightWithLantern(CorruptedSurfaceFeatureTest.cinderwoodLevel());
        assertFalse(mayStand(ToconRegistration.RESIDENT, cinderwood, new BlockPos(5, 64, 0)));
        assertFalse(mayStand(ToconRegistration.FORAGER, cinderwood, new BlockPos(5, 64, 0)));
        assertTrue(BiomeModifications.spawns(Cinderwood.BIOME, MobCategory.CREATURE).isEmpty());
        assertFalse(BiomeModifications.spawns(Biomes.PLAINS, MobCategory.CREATURE).isEmpty());
    }
}
