/*
 * Puts a vanilla lantern block on a Tocon's lantern bone, with the bone chosen by asset name.
 * getRelevantBones returns a single-entry list, or an empty one while the Tocon is camouflaged or
 * in a stacking action. addRenderData stores that list under CONTENTS, and submitBlockRender
 * scales and places the block on the bone. ToconEquipmentLayer calls getRelevantBones and
 * submitBlockRender on this layer, so the lantern shows up alongside held items in the equipment
 * layer's list.
 */
package com.valdeno.client.tocon;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.tocon.ToconEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;

/** Shows the Tocon's carried lantern on its anchor bone, except while camouflaged or stacking. */
public final class ToconLanternLayer<R extends LivingEntityRenderState & GeoRenderState> extends BlockAndItemGeoLayer<ToconEntity, Void, R> {
    /**
     * Bone name that carries the lantern.
     */
    private final String anchor;

    public ToconLanternLayer(EntityRendererProvider.Context context, ToconRenderer<R> renderer, String asset) {
        super(context, renderer);
        // Any asset other than exactly "tocon_elder" uses the plain anchor.
        anchor = asset.equals("tocon_elder") ? "elder_lantern_anchor" : "lantern_anchor";
    }

    @Override
    protected List<RenderData> getRelevantBones(ToconEntity entity, Void relatedObject, R state, float partialTick) {
        String action = entity.getVisualAction();
        // An empty list draws nothing; the two stacking actions are matched exactly, and a new
        // block render state is built on each call.
        return entity.isCamouflaged() || action.equals("stack_in") || action.equals("stack_hold") ? List.of() :
                List.of(RenderData.block(anchor, RenderUtil.createRenderStateForBlock(
                        Blocks.LANTERN.defaultBlockState(), blockModelResolver)));
    }

    @Override
    public void addRenderData(ToconEntity entity, Void relatedObject, R state, float partialTick) {
        // Super is not called, so this list is the whole of what this layer puts into the state.
        state.addGeckolibData(CONTENTS, getRelevantBones(entity, relatedObject, state, partialTick));
    }

    @Override
    protected void submitBlockRender(PoseStack poseStack, GeoBone bone, BlockModelRenderState blockState, R state, SubmitNodeCollector queue, int packedLight) {
        // The push and the pop at the end keep the scale and offset from reaching other bones.
        poseStack.pushPose();
        // Half-size lantern hung below the bone, always drawn at full brightness.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // This offset is in half-size units: x and z of -0.5 center the unit block over the bone,
        // and y spans -0.55 to 0.45, which is -0.275 to 0.225 in bone units.
        poseStack.translate(-0.5, -0.55, -0.5);
        // 15_728_880 is 0xF000F0, the same packed full-light value the particles use; the entity's
        // outline color is passed on so outlines cover the lantern too.
        blockState.submit(poseStack, queue, 15_728_880, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
