/*
 * Tests the tempest boots. Worn, they give Speed and Jump Boost and cancel fall damage, and a
 * sneak-sprint in the air gives a forward leap with Slow Falling, once per cooldown.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TempestBootsItemTest {
    /** Drops the player 20 blocks, moving it as its client would between server ticks. */
    private static void fall(ServerLevel level, ServerPlayer player) {
        // Starting at y 84, the player moves 0.8 blocks down and a server tick runs after each
        // move, until it touches ground.
        player.setPos(0.5, 84, 0.5);
        while (!player.onGround()) {
            player.move(MoverType.SELF, new Vec3(0, -0.8, 0));
            TestWorld.tick(level, 1);
        }
    }

    @Test
    void wornTheyGiveSpeedAndJumpBoostAndStopFallDamage() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack boots = new ItemStack(ValdenoItems.TEMPEST_BOOTS);
        // Using the boots in the air equips them to the feet and empties the used stack.
        ItemUse.use(player, boots);
        assertTrue(player.getItemBySlot(EquipmentSlot.FEET).is(ValdenoItems.TEMPEST_BOOTS));
        assertTrue(boots.isEmpty());

        TestWorld.tick(level, 20);
        assertEquals(0, player.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(1, player.getEffect(MobEffects.JUMP_BOOST).getAmplifier());
        fall(level, player);
        // The same fall leaves the wearer at full 20 health, while a player without boots at x 3.5
        // ends below 5.
        assertEquals(20.0F, player.getHealth());

        ServerPlayer barefoot = TestWorld.player(level, 3.5, 0.5);
        fall(level, barefoot);
        assertTrue(barefoot.getHealth() < 5.0F);
    }

    @Test
    void sneakSprintingInTheAirLeapsOncePerCooldown() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ValdenoItems.TEMPEST_BOOTS));
        // Placed at y 70 so the player is in the air when the tick runs.
        player.setPos(0.5, 70, 0.5);
        player.setShiftKeyDown(true);
        player.setSprinting(true);

        TestWorld.tick(level, 1);
        // One tick gives the leap: 0.98 upward and 1.05 along z.
        assertEquals(0.98, player.getDeltaMovement().y);
        assertEquals(1.05, player.getDeltaMovement().z, 1.0E-6);
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        player.setDeltaMovement(Vec3.ZERO);
        // With velocity zeroed, 54 more ticks pass with no new leap. On the 55th tick after the
        // first leap it fires again.
        TestWorld.tick(level, 54);
        assertEquals(Vec3.ZERO, player.getDeltaMovement());
        TestWorld.tick(level, 1);
        assertEquals(0.98, player.getDeltaMovement().y);
    }
}
