// Stand-in for Minecraft's net.minecraft.world.item.AxeItem, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.fabricmc.fabric.api.item.v1.BlockTransformerHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An axe: used on a log (or another block registered for stripping) it strips it, and wears down. */
public class AxeItem extends Item {
    public AxeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // A shield in the other hand is raised instead, unless the player sneaks.
        if (context.getHand() == InteractionHand.MAIN_HAND && player != null
                && player.getOffhandItem().is(Items.SHIELD) && !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        Optional<BlockState> stripped = BlockTransformerHelper.getStrippedState(level.getBlockState(pos));
        if (stripped.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            level.setBlock(pos, stripped.get(), Block.UPDATE_ALL);
            if (player != null) {
                context.getItemInHand().hurtAndBreak(1, player,
                        context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
