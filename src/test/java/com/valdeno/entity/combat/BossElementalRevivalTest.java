/*
 * Checks the tide boss's revival of a player who takes lethal damage near it. The revived player
 * is set to 10 health and pays in food, armour durability and effects, while the boss gains health
 * and enters its recover pose. A second lethal hit 20 ticks later leaves the player at 1 health
 * with no further heal for the boss. A hit 100 ticks later kills them with a debt-expired message.
 * No boss nearby, or genericKill damage, means a plain death.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BossElementalRevivalTest {
    @Test
    void aTideCallerNearbyRevivesAFallenPlayerAtACost() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "RevivedByTide", 0.5, 20.5);
        ItemStack chestplate = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_chestplate")));
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        TideEntity tide = TestWorld.spawn(level, TideRegistration.BASTION, 0.5, 0.5);
        // Health is set to 200 so that the boss's gain can be measured: it rises by 76.8 to 276.8.
        tide.setHealth(200);

        player.hurtServer(level, level.damageSources().generic(), 1000);
        assertEquals(10, player.getHealth());
        assertNotEquals(Pose.DYING, player.getPose());
        // Food falls from the default 20 to 14, saturation falls to 0, and the iron chestplate
        // takes 8 durability damage.
        assertEquals(14, player.getFoodData().getFoodLevel());
        assertEquals(0, player.getFoodData().getSaturationLevel());
        assertEquals(8, chestplate.getDamageValue());
        // The cost also includes conduit power for 500 ticks and weakness for 400, plus an overlay
        // message and a consequence message, both checked by key.
        assertEquals(500, player.getEffect(MobEffects.CONDUIT_POWER).getDuration());
        assertEquals(400, player.getEffect(MobEffects.WEAKNESS).getDuration());
        assertEquals("message.valdeno.revival.tide", player.overlayMessages().getLast().getString());
        assertEquals("message.valdeno.revival.consequence.tide", player.systemMessages().getLast().getString());
        assertEquals(276.8F, tide.getHealth(), 1e-3);
        assertEquals("recover", tide.poseName());
        // Five TideEffectEntity instances appear within 3 blocks of the player.
        assertEquals(5, level.getEntitiesOfClass(TideEffectEntity.class, player.getBoundingBox().inflate(3)).size());

        // 20 ticks later a lethal hit is held at 1 health instead of death. 20 ticks after that,
        // the player is alive and the boss has not been healed a second time.
        TestWorld.tick(level, 20);
        player.hurtServer(level, level.damageSources().generic(), 1000);
        assertNotEquals(Pose.DYING, player.getPose());
        assertEquals(1, player.getHealth());
        TestWorld.tick(level, 20);
        assertTrue(player.isAlive());
        assertEquals(276.8F, tide.getHealth(), 1e-3);
    }

    @Test
    void aDeathAfterTheGraceButWithinTheDebtGoesAhead() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "InTideDebt", 0.5, 20.5);
        TestWorld.spawn(level, TideRegistration.BASTION, 0.5, 0.5);
        player.hurtServer(level, level.damageSources().generic(), 1000);
        assertEquals(10, player.getHealth());

        // After 100 ticks the hit is no longer held, so the death goes ahead and debt_expired is
        // shown.
        TestWorld.tick(level, 100);
        player.hurtServer(level, level.damageSources().generic(), 1000);
        assertEquals(Pose.DYING, player.getPose());
        assertEquals("message.valdeno.revival.debt_expired", player.overlayMessages().getLast().getString());
    }

    @Test
    void noBossNearbyOrDamageThatBypassesInvulnerabilityMeansDeath() {
        ServerLevel level = TestWorld.level();
        ServerPlayer alone = player(level, "FarFromBosses", 0.5, 0.5);
        alone.hurtServer(level, level.damageSources().generic(), 1000);
        assertEquals(Pose.DYING, alone.getPose());

        ServerPlayer killed = player(level, "KilledByCommand", 0.5, 0.5);
        TestWorld.spawn(level, TideRegistration.BASTION, 5.5, 0.5);
        // Even with a tide boss 5 blocks away, genericKill damage gives no revival.
        killed.hurtServer(level, level.damageSources().genericKill(), 1000);
        assertEquals(Pose.DYING, killed.getPose());
    }
}
