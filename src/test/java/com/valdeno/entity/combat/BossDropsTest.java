/*
 * Checks the loot of the tide and wind bosses. Each is hatched from its spawn egg near a named
 * player, hit with 1000 player-attack damage, and left to run its death sequence before the
 * dropped item ids are read in order.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.valdeno.TestWorld;
import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.SpawnEggItem;

import org.junit.jupiter.api.Test;

class BossDropsTest {
    /**
     * deathTicks must cover the boss's whole death sequence, 80 for tide and 60 for wind, because
     * the Bastion test shows that drops appear only once that sequence ends.
     */
    private static List<String> slay(SpawnEggItem egg, String slayer, int deathTicks) {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, slayer, 0.5, 8.5);
        LivingEntity boss = hatch(level, player, egg, LivingEntity.class);
        boss.hurtServer(level, level.damageSources().playerAttack(player), 1000);
        TestWorld.tick(level, deathTicks);
        return Bosses.drops(level);
    }

    @Test
    void theTideAndWindBossesDropTheirHeartAndGear() {
        assertEquals(List.of("valdeno:tide_jade_heart", "valdeno:tide_harpoon"), slay(ValdenoItems.TIDE_SPAWN_EGG, "TideSlayer", 80));
        assertEquals(List.of("valdeno:wind_core", "valdeno:tempest_boots"), slay(ValdenoItems.WIND_SPAWN_EGG, "WindSlayer", 60));
    }
}
