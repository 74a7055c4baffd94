/*
 * Checks how Tocóns react to hostile mobs and to a player's blow: foragers arming, residents
 * fleeing or hiding as a block, a guard's strike and frontal shield, guards and root guardians
 * turning on an attacker, corrupted tocons attacking survival players at night and hiding
 * otherwise, and creepers scaring no one. Tests spawn into TestWorld levels, tick in capped loops
 * until a health or pose change appears, then assert exact health values.
 */
package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ToconThreatTest {
    /**
     * A resident counts as out of danger once it is more than 8 blocks from the zombie or is
     * camouflaged.
     */
    private static boolean fledOrHid(ToconEntity tocon, Zombie zombie) {
        return tocon.distanceTo(zombie) > 8.0 || tocon.isCamouflaged();
    }

    @Test
    void aZombieInSightArmsForagersAndScaresResidentsAway() {
        ServerLevel level = TestWorld.level();
        // Fills every block from y 60 to 62 with stone, across x and z from -24 to 24.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-24, 60, -24), new BlockPos(24, 62, 24))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 6.5, 0.5);
        ToconEntity forager = TestWorld.spawn(level, ToconRegistration.FORAGER, 3.5, -1.5);
        // 21 ticks after the zombie and forager spawn 3 blocks apart, the forager holds a wooden
        // sword; a resident spawned later is scared within 20 ticks.
        TestWorld.tick(level, 21);
        assertTrue(forager.getMainHandItem().is(Items.WOODEN_SWORD));
        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        TestWorld.tick(level, 20);
        assertEquals("scared", resident.getVisualAction());
        // The loop waits for both the resident to be out of danger and the zombie to be hurt; the
        // zombie ends at 16.5, down 3.5 from 20.
        for (int i = 0; i < 300 && (!fledOrHid(resident, zombie) || zombie.getHealth() == 20.0F); i++) TestWorld.tick(level, 1);
        assertTrue(fledOrHid(resident, zombie));
        assertEquals(16.5F, zombie.getHealth());
    }

    @Test
    void aToconWithNowhereToRunHidesAsABlockThatTakesNoDamage() {
        ServerLevel level = TestWorld.level();
        // Air replaces the floor, and only the two blocks under the resident and the zombie are
        // made stone again.
        TestWorld.floor(level, Blocks.AIR, 24);
        level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(6, 63, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 6.5, 0.5);
        for (int i = 0; i < 200 && !resident.getVisualAction().equals("hide"); i++) TestWorld.tick(level, 1);
        // Once hidden, the resident is camouflaged and 1 block tall, the zombie's hit fails and
        // its health stays at 24.
        assertTrue(resident.isCamouflaged());
        assertEquals(1.0F, resident.getBbHeight());
        assertFalse(zombie.doHurtTarget(level, resident));
        assertEquals(24.0F, resident.getHealth());
    }

    @Test
    void aGuardStrikesAZombieForSeven() {
        ServerLevel level = TestWorld.level();
        TestWorld.spawn(level, ToconRegistration.GUARD, 0.5, 0.5);
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 5.5, 0.5);
        // The guard's first blow takes the zombie from 20 to 13, a hit of 7.
        for (int i = 0; i < 200 && zombie.getHealth() == 20.0F; i++) TestWorld.tick(level, 1);
        assertEquals(13.0F, zombie.getHealth());
    }

    @Test
    void hittingAToconSendsGuardsAndRootGuardiansAfterThePlayer() {
        ServerLevel level = TestWorld.level();
        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        TestWorld.spawn(level, ToconRegistration.GUARD, 0.5, 3.5);
        RootGuardianEntity guardian = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, 20.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 1.5, 1.5);
        TestWorld.tick(level, 2);
        // A single hit on the resident makes the root guardian 20 blocks away target the player at
        // once, and the first damage the player then takes is 7, from 20 to 13.
        player.attack(resident);
        assertEquals(player, guardian.getTarget());
        for (int i = 0; i < 100 && player.getHealth() == 20.0F; i++) TestWorld.tick(level, 1);
        assertEquals(13.0F, player.getHealth());
    }

    @Test
    void aCorruptedToconAttacksSurvivalPlayersAtNightAndHidesByDay() {
        ServerLevel level = TestWorld.level();
        // Day time 18000 falls at midnight in the vanilla day cycle.
        level.setDayTime(18000);
        TestWorld.spawn(level, ToconRegistration.CORRUPTED, 0.5, 0.5);
        ServerPlayer creative = new ServerPlayer(level, "Builder");
        creative.setPos(-2.5, 64, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        level.addFreshEntity(creative);
        ServerPlayer player = TestWorld.player(level, 8.5, 0.5);
        for (int i = 0; i < 200 && player.getHealth() == 20.0F; i++) TestWorld.tick(level, 1);
        // The survival player 8 blocks away loses 3.5, while the creative player 3 blocks away is
        // never hurt.
        assertEquals(16.5F, player.getHealth());
        assertEquals(20.0F, creative.getHealth());

        // In another new level with no time set, the corrupted tocon takes the hide pose within
        // 300 ticks.
        ToconEntity lurker = TestWorld.spawn(TestWorld.level(), ToconRegistration.CORRUPTED, 0.5, 0.5);
        for (int i = 0; i < 300 && !lurker.getVisualAction().equals("hide"); i++) TestWorld.tick((ServerLevel) lurker.level(), 1);
        assertEquals("hide", lurker.getVisualAction());
    }

    @Test
    void aGuardsShieldTakesAFifthOfAFrontalHitAndCreepersScareNoOne() {
        ServerLevel level = TestWorld.level();
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 2.5, 0.5);
        ToconEntity facing = TestWorld.spawn(level, ToconRegistration.GUARD, 0.5, 0.5);
        ToconEntity turned = TestWorld.spawn(level, ToconRegistration.GUARD, 4.5, 0.5);
        for (ToconEntity guard : List.of(facing, turned)) {
            // Yaw -90 faces positive x, so the guard at 0.5 faces the zombie at 2.5 and the guard
            // at 4.5 has its back to it; both get the guard pose for 40 ticks so only their facing
            // differs.
            guard.setYRot(-90.0F);
            guard.begin("guard", 40);
            assertTrue(zombie.doHurtTarget(level, guard));
        }
        // The turned guard loses 3, from 48 to 45, and the facing guard a fifth of that, 0.6,
        // ending at 47.4 within a float tolerance.
        assertEquals(47.4F, facing.getHealth(), 1.0E-4F);
        assertEquals(45.0F, turned.getHealth());

        ServerLevel meadow = TestWorld.level();
        ToconEntity resident = TestWorld.spawn(meadow, ToconRegistration.RESIDENT, 0.5, 0.5);
        TestWorld.spawn(meadow, EntityTypes.CREEPER, 5.5, 0.5);
        // The resident is checked on every one of 60 ticks and must never be scared or camouflaged
        // with a creeper 5 blocks away.
        for (int i = 0; i < 60; i++) {
            TestWorld.tick(meadow, 1);
            assertFalse(resident.getVisualAction().equals("scared") || resident.isCamouflaged());
        }
    }
}
