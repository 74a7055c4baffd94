// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelRenderState, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

/** A block model as one frame shows it (a lantern carried by an entity). */
public class BlockModelRenderState {
    BlockState blockState;

    /** Draws the block's model; the stand-in has no block models, so nothing is submitted. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay, int outlineColor) {
    }
}
