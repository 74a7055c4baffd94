// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** An item as one frame shows it: a copy of the stack and how it is held. */
public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext;

    /** Draws the item's model; the stand-in has no item models, so nothing is submitted. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay, int outlineColor) {
    }
}
