// Stand-in for GeckoLib's com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.layer.builtin;

import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws items and blocks on named bones. Extraction stores the list of what goes on which bone in
 * the render state (CONTENTS, one ticket shared by every such layer, as in GeckoLib); submission
 * draws each entry at its bone, when the model has it.
 */
public class BlockAndItemGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    @SuppressWarnings("unchecked")
    public static final DataTicket<List<RenderData>> CONTENTS =
            DataTicket.create("geckolib:block_and_item_contents", (Class<List<RenderData>>) (Class<?>) List.class);

    protected final ItemModelResolver itemModelResolver;
    protected final BlockModelResolver blockModelResolver;

    public BlockAndItemGeoLayer(EntityRendererProvider.Context context, GeoRenderer<T, O, R> renderer) {
        super(renderer);
        this.itemModelResolver = context.getItemModelResolver();
        this.blockModelResolver = context.getBlockModelResolver();
    }

    /** What goes on which bone this frame; nothing by default. */
    protected List<RenderData> getRelevantBones(T animatable, O relatedObject, R renderState, float partialTick) {
        return List.of();
    }

    @Override
    public void addRenderData(T animatable, O relatedObject, R renderState, float partialTick) {
        renderState.addGeckolibData(CONTENTS, getRelevantBones(animatable, relatedObject, renderState, partialTick));
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        R state = renderPassInfo.renderState();
        PoseStack poseStack = renderPassInfo.poseStack();
        for (RenderData data : state.getOrDefaultGeckolibData(CONTENTS, List.<RenderData>of())) {
            GeoBone bone = renderPassInfo.model().getBone(data.boneName()).orElse(null);
            if (bone == null) continue;
            poseStack.pushPose();
            renderPassInfo.transformToBone(bone);
            if (data.itemState() != null) {
                submitItemStackRender(poseStack, bone, data.itemState(), data.displayContext(), state, collector,
                        renderPassInfo.packedLight());
            } else {
                submitBlockRender(poseStack, bone, data.blockState(), state, collector, renderPassInfo.packedLight());
            }
            poseStack.popPose();
        }
    }

    protected void submitItemStackRender(PoseStack poseStack, GeoBone bone, ItemStackRenderState itemState,
                                         ItemDisplayContext displayContext, R renderState, SubmitNodeCollector collector,
                                         int packedLight) {
        itemState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, outlineColor(renderState));
    }

    protected void submitBlockRender(PoseStack poseStack, GeoBone bone, BlockModelRenderState blockState, R renderState,
                                     SubmitNodeCollector collector, int packedLight) {
        blockState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, outlineColor(renderState));
    }

    private static int outlineColor(GeoRenderState renderState) {
        return renderState instanceof EntityRenderState entityState ? entityState.outlineColor : 0;
    }

    /** An item (with how it is held) or a block, drawn on the named bone. */
    public record RenderData(String boneName, ItemDisplayContext displayContext, ItemStackRenderState itemState,
                             BlockModelRenderState blockState) {
        public static RenderData item(String boneName, ItemDisplayContext displayContext, ItemStackRenderState itemState) {
            return new RenderData(boneName, displayContext, itemState, null);
        }

        public static RenderData block(String boneName, BlockModelRenderState blockState) {
            return new RenderData(boneName, null, null, blockState);
        }
    }
}
