package com.valdeno.client.tocon;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.tocon.ToconEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

final class ToconEquipmentLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends BlockAndItemGeoLayer<ToconEntity, Void, R> {
    // The scout's lantern, or null. GeckoLib keeps one CONTENTS ticket for every block-and-item
    // layer, so the lantern goes in this layer's list instead of a list of its own.
    private final ToconLanternLayer<R> lantern;

    ToconEquipmentLayer(EntityRendererProvider.Context ctx, ToconRenderer<R> renderer, ToconLanternLayer<R> lantern) {
        super(ctx, renderer);
        this.lantern = lantern;
    }

    @Override
    protected List<RenderData> getRelevantBones(ToconEntity entity, Void relatedObject, R state, float partialTick) {
        // The lantern comes first, shown or hidden by its own layer's rules.
        var items = new ArrayList<RenderData>(lantern == null ? List.of()
                : lantern.getRelevantBones(entity, relatedObject, state, partialTick));
        // No item is drawn while camouflaged or during any action starting with "camouflage_",
        // which covers the settle and release steps.
        if (entity.isCamouflaged() || entity.getVisualAction().startsWith("camouflage_")) return items;

        // Adds at most two entries: right-hand and left-hand bones, each added only when that
        // hand's stack is non-empty.
        if (!entity.getMainHandItem().isEmpty())
            items.add(RenderData.item("item_right", ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    RenderUtil.createRenderStateForItem(entity.getMainHandItem(), itemModelResolver,
                            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity)));
        if (!entity.getOffhandItem().isEmpty())
            items.add(RenderData.item("item_left", ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    RenderUtil.createRenderStateForItem(entity.getOffhandItem(), itemModelResolver,
                            ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity)));
        return items;
    }

    @Override
    public void addRenderData(ToconEntity entity, Void relatedObject, R state, float partialTick) {
        // The list is stored under CONTENTS, so the submit step works from captured state.
        state.addGeckolibData(CONTENTS, getRelevantBones(entity, relatedObject, state, partialTick));
    }

    @Override
    protected void submitBlockRender(PoseStack poseStack, GeoBone bone, BlockModelRenderState blockState, R state, SubmitNodeCollector queue, int packedLight) {
        // The only block in the list is the scout's lantern, drawn as the lantern layer draws it.
        lantern.submitBlockRender(poseStack, bone, blockState, state, queue, packedLight);
    }

    @Override
    protected void submitItemStackRender(PoseStack poseStack, GeoBone bone, ItemStackRenderState renderState,
                                          ItemDisplayContext displayContext, R state, SubmitNodeCollector queue, int packedLight) {
        // The push/pop pair keeps these offsets from reaching other bones.
        poseStack.pushPose();
        // These are the same numbers as AutomatonEquipmentLayer, but kept separately; a change
        // here does not carry over.
        if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            poseStack.translate(-0.008F, 0.095F, -0.013F);
            poseStack.mulPose(new Matrix4f()
                    .rotateX((float) Math.toRadians(-60.0))
                    .rotateY((float) Math.toRadians(180.0)));
            poseStack.scale(0.62F, 0.62F, 0.62F);
        } else {           // off-hand item: small offset and a slight turn
            poseStack.translate(0.065F, 0.065F, -0.045F);
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(-18.0)));
            poseStack.scale(0.6F, 0.6F, 0.6F);
        }
        super.submitItemStackRender(poseStack, bone, renderState, displayContext, state, queue, packedLight);
        poseStack.popPose();
    }
}
