/*
 * Tests the tide harpoon on dry land, in rain, in melee and on a campfire. A dry right click casts
 * a line that damages, slows, marks and reels in an enemy in front. In rain the same use dashes
 * the player forward and hits enemies close by. Melee hits slow and mark the target and put out a
 * burning one, and using the harpoon on a lit campfire puts it out and starts the cooldown.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;

import org.junit.jupiter.api.Test;

class TideHarpoonItemTest {
    @Test
    void onDryLandTheLineHitsAndReelsInAnEnemyAhead() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // The creeper stands 6 blocks away along positive z, in front of the player.
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 0.5, 6.5);
        ItemStack harpoon = new ItemStack(ValdenoItems.TIDE_HARPOON);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, harpoon));
        // Health goes from 20 to 8, 12 damage, and the pull toward the player shows as a z
        // velocity below -0.9.
        assertEquals(8.0F, creeper.getHealth());
        assertTrue(creeper.getDeltaMovement().z < -0.9);
        assertTrue(creeper.hasEffect(MobEffects.SLOWNESS) && creeper.hasEffect(MobEffects.GLOWING));

        // A second use straight away passes; after 75 more ticks the cooldown is over.
        assertEquals(InteractionResult.PASS, ItemUse.use(player, harpoon));
        TestWorld.tick(level, 75);
        assertFalse(player.getCooldowns().isOnCooldown(harpoon));
    }

    @Test
    void aMeleeHitSlowsAndMarksTheTarget() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 1.5, 0.5);
        ItemStack harpoon = new ItemStack(ValdenoItems.TIDE_HARPOON);
        player.setItemInHand(InteractionHand.MAIN_HAND, harpoon);

        player.attack(creeper);
        // A melee hit deals 8 damage, 20 to 12, and applies Slowness for 60 ticks and Glowing for
        // 80.
        assertEquals(12.0F, creeper.getHealth());
        assertEquals(60, creeper.getEffect(MobEffects.SLOWNESS).getDuration());
        assertEquals(80, creeper.getEffect(MobEffects.GLOWING).getDuration());
        // One hit costs two durability points.
        assertEquals(2, harpoon.getDamageValue());
    }

    @Test
    void aBurningTargetIsPutOutAndTakesTheBonus() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 1.5, 0.5);
        // The zombie is set on fire for 5 seconds before the hit, so the burning case is taken.
        zombie.igniteForSeconds(5.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ValdenoItems.TIDE_HARPOON));

        player.attack(zombie);
        assertFalse(zombie.isOnFire());
        // The hit puts out the fire and leaves the zombie at 7 health, below the 12 a creeper
        // keeps from a plain hit.
        assertEquals(7.0F, zombie.getHealth());
    }

    @Test
    void inRainItDashesAndHitsEnemiesNearby() {
        ServerLevel level = TestWorld.level();
        // Turns rain on, which switches the use from the line to the dash.
        level.setWeatherParameters(0, 0, true, false);
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 3.5, 0.5);

        ItemUse.use(player, new ItemStack(ValdenoItems.TIDE_HARPOON));
        // The dash gives 2.1 velocity along z and Dolphin's Grace, and the creeper 3 blocks away
        // drops from 20 to 4.
        assertEquals(2.1, player.getDeltaMovement().z, 1.0E-6);
        assertTrue(player.hasEffect(MobEffects.DOLPHINS_GRACE));
        assertEquals(4.0F, creeper.getHealth());
    }

    @Test
    void usedOnACampfireItPutsItOut() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // The campfire sits at y 64, on top of the ground at y 63 used elsewhere.
        BlockPos campfire = new BlockPos(2, 64, 0);
        level.setBlock(campfire, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack harpoon = new ItemStack(ValdenoItems.TIDE_HARPOON);

        assertEquals(InteractionResult.SUCCESS, ItemUse.useOn(player, harpoon, campfire, Direction.UP));
        assertFalse(level.getBlockState(campfire).getValue(CampfireBlock.LIT));
        // Putting out the campfire starts the harpoon's cooldown.
        assertTrue(player.getCooldowns().isOnCooldown(harpoon));
    }
}
