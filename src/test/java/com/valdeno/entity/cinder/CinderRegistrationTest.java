/*
 * Checks the natural spawn rules registered for cinder creatures through the vanilla
 * SpawnPlacements check: a Tocon may spawn at the ground position, a Guardian may not spawn 6
 * blocks higher, and on peaceful difficulty the Guardian fails even at the ground position.
 */
package com.valdeno.entity.cinder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;

import org.junit.jupiter.api.Test;

class CinderRegistrationTest {
    @Test
    void cinderCreaturesSpawnOnSolidGroundExceptOnPeaceful() {
        ServerLevel level = TestWorld.level();
        BlockPos ground = new BlockPos(0, 64, 0);
        BlockPos air = new BlockPos(0, 70, 0);
        assertTrue(SpawnPlacements.checkSpawnRules(CinderRegistration.TOCON, level, EntitySpawnReason.NATURAL, ground, level.getRandom()));
        assertFalse(SpawnPlacements.checkSpawnRules(CinderRegistration.GUARDIAN, level, EntitySpawnReason.NATURAL, air, level.getRandom()));
        level.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(SpawnPlacements.checkSpawnRules(CinderRegistration.GUARDIAN, level, EntitySpawnReason.NATURAL, ground, level.getRandom()));
    }
}
