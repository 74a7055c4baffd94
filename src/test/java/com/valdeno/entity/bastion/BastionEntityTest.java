/*
 * Exercises the Primordial Bastion boss on a test server through its wake-up, attack cycle, mirage
 * illusions, death sequence and stomp wave. Each test hatches or spawns the boss near a named
 * player. It then advances the world a set number of ticks and checks poses, player health,
 * boss-bar packets, drops and nearby blocks. Tick counts are pinned exactly, so each pair of ticks
 * marks the moment just before and just after an effect lands.
 */
package com.valdeno.entity.bastion;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static com.valdeno.entity.combat.Bosses.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.valdeno.TestWorld;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.entity.combat.Bosses;
import com.valdeno.item.ValdenoItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BastionEntityTest {
    @Test
    void aPlayerInSightWakesItAndItBitesForEleven() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "BastionFoe", 0.5, 5.5);
        BastionEntity boss = hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        // Hatching sends the player one boss-bar event, and its name is compared as the raw
        // translation key.
        ClientboundBossEventPacket bar = player.connection.bossBars().iterator().next();
        assertEquals("entity.valdeno.primordial_bastion", bar.name().getString());

        assertTrue(tickUntil(level, 10, () -> boss.poseName().equals("awaken")));
        // 64 ticks let the awaken pose run its course and settle into idle.
        TestWorld.tick(level, 64);
        assertEquals("idle", boss.poseName());
        assertTrue(tickUntil(level, 60, () -> !boss.poseName().equals("idle")));
        assertTrue(Set.of("bite", "stomp", "roar").contains(boss.poseName()), boss.poseName());

        // Health is reset to 20 on every tick so that earlier attacks can't kill the player before
        // the boss returns to idle. The result is only used to wait and isn't asserted.
        tickUntil(level, 200, () -> { player.setHealth(20); return boss.poseName().equals("idle"); });
        // A forced bite lands on the twelfth tick after beginAttack: health is still 20 after 11
        // ticks, and one more tick takes 11, leaving 9.
        boss.beginAttack("bite", player);
        TestWorld.tick(level, 11);
        assertEquals(20, player.getHealth());
        TestWorld.tick(level, 1);
        assertEquals(9, player.getHealth());
    }

    @Test
    void atSeventyPercentItMayCastTwoIllusionsThatBreakOnAPlayer() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "MirageFoe", 0.5, 5.5);
        BastionEntity boss = hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        // 70% of max health is the mirage threshold in this test, and after one tick the boss bar
        // shows progress 0.7.
        boss.setHealth(boss.getMaxHealth() * 0.7F);
        TestWorld.tick(level, 1);
        assertEquals(0.7F, player.connection.bossBars().iterator().next().progress(), 1e-4);

        // The loop waits up to 3000 ticks and refills health each tick, because the mirage isn't
        // chosen on every attack.
        assertTrue(tickUntil(level, 3000, () -> { player.setHealth(20); return boss.poseName().equals("jade_mirage"); }));
        TestWorld.tick(level, 1);
        // Illusions are separate BastionEntity instances flagged by isIllusion, and a 10-block
        // inflate around the boss catches both. Each has 1 health, and they add no boss bar of
        // their own.
        List<BastionEntity> illusions = level.getEntitiesOfClass(BastionEntity.class, boss.getBoundingBox().inflate(10), BastionEntity::isIllusion);
        assertEquals(2, illusions.size());
        assertEquals(1, illusions.getFirst().getHealth());
        assertEquals(1, player.connection.bossBars().size());
        // Within 42 ticks both illusions are removed and at least one has struck, so health falls
        // from 20 to 13 or less.
        TestWorld.tick(level, 42);
        assertTrue(illusions.stream().allMatch(BastionEntity::isRemoved));
        assertTrue(player.getHealth() <= 13, "struck by an illusion: " + player.getHealth());
    }

    @Test
    void itDiesOverSixtyEightTicksThenDropsItsLootOnceAndCleansesTheGround() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "BastionSlayer", 0.5, 8.5);
        BastionEntity boss = hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        BlockPos corrupted = new BlockPos(12, 63, 12);
        level.setBlock(corrupted, CinderwoodBlocks.CORRUPTED_GRASS.defaultBlockState(), 3);

        // 360 damage sends the boss straight into the death pose.
        boss.hurtServer(level, level.damageSources().playerAttack(player), 360);
        assertEquals("death", boss.poseName());
        // For 67 ticks nothing drops and the corrupted grass at (12, 63, 12) stays. On tick 68 the
        // heart and glaive drop in that order, the grass reverts to a grass block, the boss is
        // removed and its bar is cleared.
        TestWorld.tick(level, 67);
        assertEquals(List.of(), Bosses.drops(level));
        assertTrue(level.getBlockState(corrupted).is(CinderwoodBlocks.CORRUPTED_GRASS));
        TestWorld.tick(level, 1);
        assertEquals(List.of("valdeno:primordial_jade_heart", "valdeno:primordial_glaive"), Bosses.drops(level));
        assertTrue(level.getBlockState(corrupted).is(Blocks.GRASS_BLOCK));
        assertTrue(boss.isRemoved());
        assertTrue(player.connection.bossBars().isEmpty());
    }

    @Test
    void aStompWaveStrikesAPlayerOnItsRingOnce() {
        ServerLevel level = TestWorld.level();
        // The player stands 4.1 blocks from the boss at (0.5, 0.5). The wave's ring reaches them
        // between ticks 9 and 10 and deals 10 once, and the wave is gone after 22 ticks in total,
        // matching the 22 passed to spawn.
        ServerPlayer player = player(level, "StompFoe", 0.5, 4.6);
        BastionEntity boss = TestWorld.spawn(level, BastionRegistration.BASTION, 0.5, 0.5);
        BastionEffectEntity wave = BastionEffectEntity.spawn(level, boss, "stomp", boss.position(), net.minecraft.world.phys.Vec3.ZERO, 22);
        TestWorld.tick(level, 8);
        assertEquals(20, player.getHealth());
        TestWorld.tick(level, 2);
        assertEquals(10, player.getHealth());
        TestWorld.tick(level, 12);
        assertEquals(10, player.getHealth());
        assertTrue(wave.isRemoved());
    }
}
