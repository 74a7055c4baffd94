/*
 * Tests the tide jade heart used in the air. It heals, puts out fire, gives water effects, and
 * pushes back and slows nearby enemies, then cools down for 420 ticks. In rain the effects change:
 * Dolphin's Grace and stronger Regeneration replace Resistance.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TideHeartItemTest {
    @Test
    void itHealsGivesWaterEffectsAndDrivesBackEnemies() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // Health is lowered to 10 and the player is set on fire, so both the heal and the
        // extinguishing can be seen. The heal brings health to 16, a gain of 6.
        player.setHealth(10.0F);
        player.igniteForSeconds(5.0F);
        // A creeper 5 blocks away takes 7 damage, 20 to 13, is pushed away along positive x and
        // gets Slowness amplifier 1.
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 5.5, 0.5);
        ItemStack heart = new ItemStack(ValdenoItems.TIDE_JADE_HEART);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, heart));
        assertEquals(16.0F, player.getHealth());
        assertFalse(player.isOnFire());
        assertEquals(240, player.getEffect(MobEffects.CONDUIT_POWER).getDuration());
        assertEquals(500, player.getEffect(MobEffects.WATER_BREATHING).getDuration());
        assertTrue(player.hasEffect(MobEffects.RESISTANCE) && !player.hasEffect(MobEffects.DOLPHINS_GRACE));
        assertEquals(13.0F, creeper.getHealth());
        assertTrue(creeper.getDeltaMovement().x > 0.5);
        assertEquals(1, creeper.getEffect(MobEffects.SLOWNESS).getAmplifier());

        // 419 ticks after use the heart is still cooling down; the 420th tick frees it.
        TestWorld.tick(level, 419);
        assertEquals(InteractionResult.PASS, ItemUse.use(player, heart));
        TestWorld.tick(level, 1);
        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, heart));
    }

    @Test
    void inRainTheEffectsLastLonger() {
        ServerLevel level = TestWorld.level();
        // Turns rain on so the rain case is taken.
        level.setWeatherParameters(0, 0, true, false);
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);

        ItemUse.use(player, new ItemStack(ValdenoItems.TIDE_JADE_HEART));
        // In rain the heart gives Dolphin's Grace for 400 ticks, Regeneration amplifier 1, and no
        // Resistance.
        assertEquals(400, player.getEffect(MobEffects.DOLPHINS_GRACE).getDuration());
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertFalse(player.hasEffect(MobEffects.RESISTANCE));
    }
}
