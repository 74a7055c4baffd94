// Stand-in for Minecraft's net.minecraft.world.item.BoneMealItem, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Grows the block at pos if it takes bone meal. On the server the growth may fail by chance but
     * one item is used either way; true whenever the block was a valid target.
     */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock block && block.isValidBonemealTarget(level, pos, state, BonemealSource.ITEM)) {
            if (level instanceof ServerLevel server) {
                if (block.isBonemealSuccess(server, server.getRandom(), pos, state)) {
                    block.performBonemeal(server, server.getRandom(), pos, state);
                }
                stack.shrink(1);
            }
            return true;
        }
        return false;
    }
}
