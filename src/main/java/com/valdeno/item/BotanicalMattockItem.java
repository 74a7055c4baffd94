package com.valdeno.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Diamond-tier mattock. Its hoe stats come from the properties, so it is a plain Item and does the
 * tilling itself.
 */
public final class BotanicalMattockItem extends Item {
    public BotanicalMattockItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // As a hoe, and only with air above and when not clicked from below: coarse dirt becomes
        // dirt; grass, dirt and paths become farmland.
        if (context.getClickedFace() == Direction.DOWN || !level.getBlockState(pos.above()).isAir()) return InteractionResult.PASS;
        BlockState tilled = state.is(Blocks.COARSE_DIRT) ? Blocks.DIRT.defaultBlockState()
                : state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.DIRT_PATH) ? Blocks.FARMLAND.defaultBlockState() : null;
        if (tilled == null) return InteractionResult.PASS;

        // The block changes and the mattock wears only on the server; both sides report SUCCESS.
        if (!level.isClientSide()) {
            level.setBlock(pos, tilled, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            Player player = context.getPlayer();
            if (player != null) {
                context.getItemInHand().hurtAndBreak(1, player,
                        context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
