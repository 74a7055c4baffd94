/*
 * Checks the global boss switch held in the shared config. A Bastion is hatched from its egg next
 * to a player, and a Tide and a Wind are spawned on either side of it. Turning
 * encounters.bossesEnabled off for a single tick must then put every boss to rest, empty the
 * player's boss bars, remove live attack entities and make the Bastion refuse damage. The flag
 * sits on the object ConfigManager.get() returns, so it is restored in a finally block, keeping
 * later tests from running with bosses off.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static com.valdeno.entity.combat.Bosses.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionEffectEntity;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.entity.wind.WindRegistration;
import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BossKillSwitchTest {
    @Test
    void withBossesOffTheySleepTakeNoDamageHideTheirBarsAndDropTheirEffects() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "Switcher", 0.5, 6.5);
        BastionEntity bastion = hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        TideEntity tide = TestWorld.spawn(level, TideRegistration.BASTION, 10.5, 0.5);
        WindEntity wind = TestWorld.spawn(level, WindRegistration.BASTION, -10.5, 0.5);
        // The Bastion is given up to 10 ticks to reach its "awaken" pose before the switch is
        // flipped. Three bars then confirm that each of the three bosses is showing its own.
        assertTrue(tickUntil(level, 10, () -> bastion.poseName().equals("awaken")));
        assertEquals(3, player.connection.bossBars().size());
        // Both attack entities are created while bosses are still enabled, so their removal below
        // can only come from the switch.
        BastionEffectEntity wave = BastionEffectEntity.spawn(level, bastion, "stomp", bastion.position(), Vec3.ZERO, 40);
        BossAttackEntity gust = BossAttackEntity.spawn(level, wind, "wind_gust", wind.position(), Vec3.ZERO);
        ConfigManager.get().encounters.bossesEnabled = false;
        try {
            // A single tick after the flag changes is enough for every effect asserted below.
            TestWorld.tick(level, 1);
            assertEquals("sleep", bastion.poseName());
            assertNull(bastion.getTarget());
            assertEquals("sleep", tide.poseName());
            assertEquals("idle", wind.actionName());
            assertTrue(player.connection.bossBars().isEmpty());
            assertTrue(wave.isRemoved() && gust.isRemoved());
            // A false result from hurtServer together with unchanged full health shows the
            // 50-point hit was refused outright, not just reduced.
            assertFalse(bastion.hurtServer(level, level.damageSources().playerAttack(player), 50));
            assertEquals(bastion.getMaxHealth(), bastion.getHealth());
        } finally {
            // This runs even when an assertion fails, because the config object is shared by every
            // test.
            ConfigManager.get().encounters.bossesEnabled = true;
        }
    }
}
