/*
 * Tests FoodAttraction with a lantern snail and its configured food tag. The first test switches
 * one condition at a time, such as held item, allow flag, player filter, sprinting, game mode,
 * distance and a wall, and checks whether tick lures. The second reuses one instance whose paths
 * cannot finish, to check when it gives up and when it retries. The third checks that feed returns
 * PASS and changes nothing when the item or permission is wrong.
 */
package com.valdeno.entity.ecosystem.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.ecosystem.LanternSnailEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FoodAttractionTest {
    private static boolean lures(ServerLevel level, LanternSnailEntity snail, boolean allowed) {
        // A new FoodAttraction is made on every call, so no retry state carries over between
        // checks, and the player filter accepts everyone.
        return new FoodAttraction("lantern_snail_food").tick(level, snail, allowed, 0.9, player -> true);
    }

    @Test
    void onlyAVisibleCalmPlayerHoldingTheFoodLures() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 6.5, 0.5);
        TestWorld.tick(level, 2);
        // With empty hands nothing lures. Moss held in the off hand is enough, and a successful
        // lure leaves the snail with a path still running.
        assertFalse(lures(level, snail, true));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.MOSS_BLOCK));
        assertTrue(lures(level, snail, true));
        assertFalse(snail.getNavigation().isDone());
        // The allowed flag and the player filter can each block the lure on their own.
        assertFalse(lures(level, snail, false));
        assertFalse(new FoodAttraction("lantern_snail_food").tick(level, snail, true, 0.9, visitor -> false));

        // Sprinting and spectator mode each block the lure.
        player.setSprinting(true);
        assertFalse(lures(level, snail, true));
        player.setSprinting(false);
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(lures(level, snail, true));
        player.setGameMode(GameType.SURVIVAL);
        // At x 10.6 the player is 10.1 blocks from the snail and out of range, while 6 blocks is
        // within range.
        player.setPos(10.6, 64, 0.5);
        assertFalse(lures(level, snail, true));
        player.setPos(6.5, 64, 0.5);
        // A stone column three blocks high at x 3 stands between the snail and the player and
        // stops the lure.
        for (int y = 64; y <= 66; y++) level.setBlock(new BlockPos(3, y, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(lures(level, snail, true));
    }

    @Test
    void theLureGivesUpAfterThreeFailedPathsAndWaits() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 0.5, 0.5);
        // Holding the snail two blocks up with no gravity keeps its paths from finishing.
        snail.setNoGravity(true);
        snail.setPos(0.5, 66.0, 0.5);
        ServerPlayer player = TestWorld.player(level, 6.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MOSS_BLOCK));
        FoodAttraction lure = new FoodAttraction("lantern_snail_food");
        // One instance is reused, so its failure count carries over. It returns true for 20 calls,
        // gives up on the 21st, returns false for 40 calls in all, and tries again on the 61st.
        for (int call = 1; call < 21; call++) assertTrue(lure.tick(level, snail, true, 0.9, visitor -> true));
        assertFalse(lure.tick(level, snail, true, 0.9, visitor -> true));
        for (int call = 1; call < 40; call++) assertFalse(lure.tick(level, snail, true, 0.9, visitor -> true));
        assertTrue(lure.tick(level, snail, true, 0.9, visitor -> true));
    }

    @Test
    void feedingIsRefusedForOtherFoodOrWhenNotAllowed() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        snail.setHealth(4.0F);
        FoodAttraction food = new FoodAttraction("lantern_snail_food");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT, 3));
        // Carrots are not this food, so feed returns PASS. Moss with feeding not allowed also
        // returns PASS, and neither call heals the snail or uses up an item.
        assertEquals(InteractionResult.PASS, food.feed(snail, player, InteractionHand.MAIN_HAND, true));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MOSS_BLOCK, 3));
        assertEquals(InteractionResult.PASS, food.feed(snail, player, InteractionHand.MAIN_HAND, false));
        assertEquals(4.0F, snail.getHealth());
        assertEquals(3, player.getMainHandItem().getCount());
    }
}
