// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Fills an item render state for a stack held by a living entity. */
public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, LivingEntity entity) {
        output.stack = stack.copy();
        output.displayContext = displayContext;
    }
}
