/*
 * Walks the wind boss through its flight cycle using the shared Bosses helpers: hatching from its
 * spawn egg, intro, takeoff, flight toward a player, gust and dive attacks, and landing after two
 * aerial attacks. The airborne helper brings a boss to the fly action, and each test then forces
 * attacks with lockAttack and waits with capped tickUntil calls before checking health and action
 * names.
 */
package com.valdeno.entity.wind;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static com.valdeno.entity.combat.Bosses.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WindEntityTest {
    private static WindEntity airborne(ServerLevel level, ServerPlayer player) {
        WindEntity boss = hatch(level, player, ValdenoItems.WIND_SPAWN_EGG, WindEntity.class);
        // Intro must start within 5 ticks and takeoff must follow 40 ticks later; the boss must
        // reach fly within 60 more ticks, at least 2.35 above the ground level of 64.
        assertTrue(tickUntil(level, 5, () -> boss.actionName().equals("intro")));
        TestWorld.tick(level, 40);
        assertEquals("takeoff", boss.actionName());
        assertTrue(tickUntil(level, 60, () -> boss.actionName().equals("fly")));
        assertTrue(boss.getY() >= 64 + 2.35);
        return boss;
    }

    @Test
    void itTakesOffClosesInGustsForEightAndLandsAfterTwoAerialAttacksStrikingForEight() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "WindFoe", 0.5, 10.5);
        WindEntity boss = airborne(level, player);
        // The boss bar sent to the player carries the boss's translation key as its name.
        assertEquals("entity.valdeno.wind_bastion", player.connection.bossBars().iterator().next().name().getString());
        double reach = boss.position().subtract(player.position()).horizontalDistance();
        TestWorld.tick(level, 10);
        assertEquals("fly", boss.actionName());
        // Ten ticks of flight must close more than one block of horizontal distance to the player.
        assertTrue(boss.position().subtract(player.position()).horizontalDistance() < reach - 1);

        boss.lockAttack(level, player, "gust");
        // A gust takes the player from 20 to 12, a hit of 8.
        assertTrue(tickUntil(level, 36, () -> player.getHealth() < 20));
        assertEquals(12, player.getHealth());
        assertTrue(tickUntil(level, 36, () -> boss.actionName().equals("fly")));

        player.setHealth(20);
        boss.lockAttack(level, player, "gust");
        // The second gust is the second aerial attack, so the boss lands; a player set 3 blocks
        // east of it takes 8 from the landing impact.
        assertTrue(tickUntil(level, 40, () -> boss.actionName().equals("land")));
        player.setHealth(20);
        player.teleportTo(boss.getX() + 3, 64, boss.getZ());
        assertTrue(tickUntil(level, 90, () -> boss.actionName().equals("land_impact")));
        TestWorld.tick(level, 10);
        assertEquals(12, player.getHealth());
    }

    @Test
    void itsDiveStrikesForSixteen() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "DiveFoe", 0.5, 10.5);
        WindEntity boss = airborne(level, player);
        boss.lockAttack(level, player, "dive");
        assertTrue(tickUntil(level, 32, () -> player.getHealth() < 20));
        // A dive takes the player from 20 to 4, a hit of 16, and leaves the boss in pull_up.
        assertEquals(4, player.getHealth());
        assertEquals("pull_up", boss.actionName());
        // The dive counts as an aerial attack, so one more brings it down.
        assertTrue(tickUntil(level, 90, () -> boss.actionName().equals("fly")));
        player.setHealth(20);
        boss.lockAttack(level, player, "gust");
        assertTrue(tickUntil(level, 80, () -> boss.actionName().equals("land")));
    }
}
