/*
 * Both helpers put the stack in the main hand first and then pass it to the player's gameMode. The
 * tests can then inspect that same stack reference for damage, count or cooldown.
 */
package com.valdeno.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The game's ways of using the main-hand item: a right click in the air or on a block's face. */
final class ItemUse {
    private ItemUse() {
    }

    static InteractionResult use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    static InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit sits at the block's centre with the chosen face and is marked as not inside the
        // block; only position and face vary between tests.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit);
    }
}
