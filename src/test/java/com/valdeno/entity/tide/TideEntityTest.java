/*
 * Tests the Tide bastion boss, hatched from its spawn egg next to a player. The first test follows
 * the opening pose sequence and then forces each melee attack to measure its damage. The second
 * drops the boss into phase 2 and keeps the player at range until it roars, then counts the bubble
 * shots that follow. Where a test waits on the boss, it resets the player's health on every tick
 * so the player survives.
 */
package com.valdeno.entity.tide;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static com.valdeno.entity.combat.Bosses.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.valdeno.TestWorld;
import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TideEntityTest {
    @Test
    void itWakesAndBitesForElevenSweepsForNineAndSlamsForNine() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "TideFoe", 0.5, 3.5);
        TideEntity boss = hatch(level, player, ValdenoItems.TIDE_SPAWN_EGG, TideEntity.class);
        assertEquals("entity.valdeno.tide_bastion", player.connection.bossBars().iterator().next().name().getString());

        // The boss shows awaken within 5 ticks, recover 40 ticks later, and one of its three
        // attacks within 30 more.
        assertTrue(tickUntil(level, 5, () -> boss.poseName().equals("awaken")));
        TestWorld.tick(level, 40);
        assertEquals("recover", boss.poseName());
        assertTrue(tickUntil(level, 30, () -> Set.of("bite", "tail_sweep", "tide_slam").contains(boss.poseName())));

        // The test waits for recover and then for the boss to leave it, so each beginAttack below
        // starts from a ready state.
        tickUntil(level, 200, () -> { player.setHealth(20); return boss.poseName().equals("recover"); });
        tickUntil(level, 40, () -> !boss.poseName().equals("recover"));
        boss.beginAttack("bite", player);
        // A bite does 11 damage within 24 ticks, while the tail sweep and the tide slam do 9 each
        // within 21 and 29 ticks.
        TestWorld.tick(level, 24);
        assertEquals(9, player.getHealth());
        player.setHealth(20);
        boss.beginAttack("tail_sweep", player);
        TestWorld.tick(level, 21);
        assertEquals(11, player.getHealth());
        player.setHealth(20);
        boss.beginAttack("tide_slam", player);
        TestWorld.tick(level, 29);
        assertEquals(11, player.getHealth());
    }

    @Test
    void atHalfHealthItChangesPhaseThenRoarsBubblesAtRange() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "TidePhaseFoe", 0.5, 3.5);
        TideEntity boss = hatch(level, player, ValdenoItems.TIDE_SPAWN_EGG, TideEntity.class);
        TestWorld.tick(level, 45);
        // At 160 health the boss is in phase 2, and it plays phase_transition within 60 ticks.
        boss.setHealth(160);
        assertEquals(2, boss.combatPhase());
        assertTrue(tickUntil(level, 60, () -> boss.poseName().equals("phase_transition")));

        assertTrue(tickUntil(level, 3000, () -> {
            // Until the roar starts, the player is kept 8 blocks away on z and at full health.
            // Twenty ticks after the roar, four bubble shots exist within 20 blocks.
            if (!boss.poseName().equals("roar")) player.teleportTo(boss.getX(), 64, boss.getZ() + 8);
            player.setHealth(20);
            return boss.poseName().equals("roar");
        }));
        TestWorld.tick(level, 20);
        List<TideEffectEntity> bubbles = level.getEntitiesOfClass(TideEffectEntity.class, boss.getBoundingBox().inflate(20),
                effect -> effect.kind().equals("bubble_shot"));
        assertEquals(4, bubbles.size());
    }
}
