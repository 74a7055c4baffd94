/*
 * Exercises EncounterTerrain's checks against a Tide spawned at the origin on the TestWorld floor.
 * The checks cover whether a projectile counts as incoming, whether a small horizontal ground step
 * is accepted over a lowered floor, and whether a floor is found near the top of the build height.
 * One arrow and one block layout are altered between assertions, so each pair of calls differs in
 * a single input.
 */
package com.valdeno.entity.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EncounterTerrainTest {
    @Test
    void anArrowHeadingForTheBossIsAnIncomingProjectile() {
        ServerLevel level = TestWorld.level();
        TideEntity boss = TestWorld.spawn(level, TideRegistration.BASTION, 0.5, 0.5);
        Arrow arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.TRIGGERED);
        // The arrow starts 6 blocks east of the boss, at about body height.
        arrow.setPos(6.5, 64.85, 0.5);
        arrow.setDeltaMovement(-1.5, 0, 0);
        level.addFreshEntity(arrow);
        // Only the first setup counts: moving toward the boss at -1.5. Moving away at +1.5,
        // drifting at -0.1, or moving toward the boss at -1.5 but owned by it all give false.
        assertTrue(EncounterTerrain.incomingProjectile(level, boss));
        arrow.setDeltaMovement(1.5, 0, 0);
        assertFalse(EncounterTerrain.incomingProjectile(level, boss));
        arrow.setDeltaMovement(-0.1, 0, 0);
        assertFalse(EncounterTerrain.incomingProjectile(level, boss));
        arrow.setDeltaMovement(-1.5, 0, 0);
        arrow.setOwner(boss);
        assertFalse(EncounterTerrain.incomingProjectile(level, boss));
    }

    @Test
    void groundStepsRefuseDropsAndUnloadedGroundIsNoFloor() {
        ServerLevel level = TestWorld.level();
        TideEntity boss = TestWorld.spawn(level, TideRegistration.BASTION, 0.5, 0.5);
        // On the untouched floor, a half-block step north is accepted.
        assertTrue(EncounterTerrain.groundStep(level, boss, new Vec3(0, 0, -0.5)));
        for (int z = -3; z <= 3; z++) {
            // Clearing y=63 for x 1 to 4 and z -3 to 3, with stone at y=61, leaves a pit east of
            // the boss whose floor top is at y=62. A half-block step toward it is refused.
            for (int x = 1; x <= 4; x++) level.setBlock(new BlockPos(x, 63, z), Blocks.AIR.defaultBlockState(), 3);
            for (int x = 1; x <= 4; x++) level.setBlock(new BlockPos(x, 61, z), Blocks.STONE.defaultBlockState(), 3);
        }
        assertFalse(EncounterTerrain.groundStep(level, boss, new Vec3(0.5, 0, 0)));
        for (int z = -3; z <= 3; z++) {
            // Filling y=62 raises that floor by one block, and the same half-block step east is
            // then accepted.
            for (int x = 1; x <= 4; x++) level.setBlock(new BlockPos(x, 62, z), Blocks.STONE.defaultBlockState(), 3);
        }
        assertTrue(EncounterTerrain.groundStep(level, boss, new Vec3(0.5, 0, 0)));

        // The stone at the highest buildable y spans getMaxY() to getMaxY()+1. A probe at +0.9,
        // inside it, finds a floor within a reach of 4. A probe at +1.1, above the build height,
        // gets an empty result.
        level.setBlock(new BlockPos(0, level.getMaxY(), 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(EncounterTerrain.floor(level, boss, new Vec3(0.5, level.getMaxY() + 0.9, 0.5), 4).isPresent());
        assertFalse(EncounterTerrain.floor(level, boss, new Vec3(0.5, level.getMaxY() + 1.1, 0.5), 4).isPresent());
    }
}
