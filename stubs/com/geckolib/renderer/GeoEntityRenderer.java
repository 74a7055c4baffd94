// Stand-in for GeckoLib's com.geckolib.renderer.GeoEntityRenderer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Renders a GeckoLib entity. Extraction fills the render state (position and pose, then light,
 * overlay and colour as GeckoLib data, the model's own data, each layer's data) and runs the
 * entity's animation controllers on it. Submission turns and scales the pose, lets the layers add
 * bone updaters, submits the model with its render type and then each layer's task.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer<T, Void, R> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    // Living or not, the state is a living one; its living fields stay at rest for other entities.
    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState() {
        return (R) new LivingEntityRenderState();
    }

    @Override
    public void extractRenderState(T animatable, R renderState, float partialTick) {
        super.extractRenderState(animatable, renderState, partialTick);
        if (animatable instanceof LivingEntity living && renderState instanceof LivingEntityRenderState state) {
            state.bodyRot = Mth.lerp(partialTick, living.yBodyRotO, living.yBodyRot);
            float headRot = Mth.lerp(partialTick, living.yHeadRotO, living.yHeadRot);
            state.yRot = Mth.wrapDegrees(headRot - state.bodyRot);
            state.xRot = Mth.lerp(partialTick, living.xRotO, living.getXRot());
            state.deathTime = living.deathTime > 0 ? living.deathTime + partialTick : 0.0F;
            state.scale = living.getScale();
        }
        renderState.addGeckolibData(DataTickets.PARTIAL_TICK, partialTick);
        renderState.addGeckolibData(DataTickets.IS_MOVING, animatable.getDeltaMovement().horizontalDistanceSqr() > 1.0E-6);
        renderState.addGeckolibData(DataTickets.PACKED_LIGHT, renderState.lightCoords);
        renderState.addGeckolibData(DataTickets.PACKED_OVERLAY, getPackedOverlay(animatable, null, 0.0F, partialTick));
        renderState.addGeckolibData(DataTickets.RENDER_COLOR, getRenderColor(animatable, null, partialTick));
        model.addAdditionalStateData(animatable, null, renderState);
        for (GeoRenderLayer<T, Void, R> layer : renderLayers) layer.addRenderData(animatable, null, renderState, partialTick);
        // The controllers pick the animation from what the state now holds.
        boolean moving = renderState.getOrDefaultGeckolibData(DataTickets.IS_MOVING, false);
        for (AnimationController<T> controller : animatable.getAnimatableInstanceCache().<T>getManagerForId(animatable.getId())
                .getAnimationControllers().values()) {
            controller.process(animatable, renderState.getDataMap(), moving);
        }
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderPassInfo<R> pass = new RenderPassInfo<>(renderState, poseStack,
                model.getBakedModel(model.getModelResource(renderState)), camera);
        poseStack.pushPose();
        for (GeoRenderLayer<T, Void, R> layer : renderLayers) layer.preRender(pass, collector);
        applyRotations(pass, poseStack, renderState instanceof LivingEntityRenderState living ? living.scale : 1.0F);
        adjustRenderPose(pass);
        pass.updateBones();
        RenderType renderType = getRenderType(renderState, getTextureLocation(renderState));
        if (renderType != null) {
            pass.submitModel(collector, renderType, pass.packedLight(), pass.packedOverlay(), pass.renderColor());
        }
        for (GeoRenderLayer<T, Void, R> layer : renderLayers) layer.submitRenderTask(pass, collector);
        poseStack.popPose();
        super.submit(renderState, poseStack, collector, camera);
    }

    /** Turns the model to face the body's direction and tips it over while it dies. */
    protected void applyRotations(RenderPassInfo<R> renderPassInfo, PoseStack poseStack, float scale) {
        if (!(renderPassInfo.renderState() instanceof LivingEntityRenderState living)) return;
        poseStack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180.0F - living.bodyRot)));
        if (living.deathTime > 0.0F) {
            float progress = Mth.clamp(living.deathTime / 20.0F, 0.0F, 1.0F);
            poseStack.mulPose(new Matrix4f().rotationZ((float) Math.toRadians(progress * getDeathMaxRotation(living))));
        }
    }

    /** Last changes to the pose before drawing: the entity's scale. */
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
        if (renderPassInfo.renderState() instanceof LivingEntityRenderState living && living.scale != 1.0F) {
            renderPassInfo.poseStack().scale(living.scale, living.scale, living.scale);
        }
    }

    /** How far (degrees) a dying entity tips over. */
    protected float getDeathMaxRotation(GeoRenderState renderState) {
        return 90.0F;
    }

    /** Cutout; nothing for an invisible entity. */
    public RenderType getRenderType(R renderState, Identifier texture) {
        return renderState.isInvisible ? null : RenderTypes.entityCutout(texture);
    }

    /** The model's tint (ARGB); opaque white by default. */
    public int getRenderColor(T animatable, Void relatedObject, float partialTick) {
        return 0xFFFFFFFF;
    }

    /** A living entity flashes red while hurt or dying. */
    public int getPackedOverlay(T animatable, Void relatedObject, float whiteOverlay, float partialTick) {
        if (!(animatable instanceof LivingEntity living)) return OverlayTexture.NO_OVERLAY;
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlay), OverlayTexture.v(living.hurtTime > 0 || living.deathTime > 0));
    }

    protected AABB getBoundingBoxForCulling(T animatable, float partialTick) {
        return animatable.getBoundingBox();
    }
}
