// Stand-in for GeckoLib's com.geckolib.util.RenderUtil, written for Valdeno: only the members the mod calls.
package com.geckolib.util;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class RenderUtil {
    private RenderUtil() {
    }

    public static ItemStackRenderState createRenderStateForItem(ItemStack stack, ItemModelResolver resolver,
                                                                ItemDisplayContext displayContext, LivingEntity entity) {
        ItemStackRenderState state = new ItemStackRenderState();
        resolver.updateForLiving(state, stack, displayContext, entity);
        return state;
    }

    public static BlockModelRenderState createRenderStateForBlock(BlockState blockState, BlockModelResolver resolver) {
        BlockModelRenderState state = new BlockModelRenderState();
        resolver.update(state, blockState);
        return state;
    }
}
