/*
 * Draws the tide boss's mesh effect for its current animation pose, plus a looping swim trail.
 * addRenderData stores a tick-based age and whether the entity is moving through water.
 * submitRenderTask reads the pose and action time from the render state and maps the pose to a
 * clip through VfxPlayback. It retimes that clip and places it with CombatVfxStyle offsets inside
 * a pushed pose. It then adds the trail, which runs on the separate tick age.
 */
package com.valdeno.client.vfx;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.tide.TideEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class TideMeshLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoRenderLayer<TideEntity, Void, R> {

    private static final DataTicket<Float> VFX_AGE = DataTicket.create("valdeno:tide_mesh_age", Float.class);
    private static final DataTicket<Boolean> MOVING = DataTicket.create("valdeno:tide_mesh_swimming", Boolean.class);

    public TideMeshLayer(GeoRenderer<TideEntity, Void, R> renderer) {
        super(renderer);
    }

    @Override
    public void addRenderData(TideEntity animatable, Void relatedObject, R renderState, float partialTick) {
        renderState.addGeckolibData(VFX_AGE, animatable.tickCount + partialTick);
        // Moving means being in water with a squared horizontal speed above 0.0015, which is about
        // 0.039 blocks per tick. The idle pose uses this flag to still show the trail.
        renderState.addGeckolibData(MOVING, animatable.isInWater() && animatable.getDeltaMovement().horizontalDistanceSqr() > 0.0015);
    }

    public void submitRenderTask(RenderPassInfo<R> info, SubmitNodeCollector nodeCollector) {
        String pose = info.getOrDefaultGeckolibData(TideEntity.ANIMATION, "idle");
        // Both of these poses have clips in tideEffect, but this layer submits nothing for them.
        if (pose.equals("water_jet") || pose.equals("tide_slam")) return;
        String clip = VfxPlayback.tideEffect(pose);
        float age = info.getOrDefaultGeckolibData(TideEntity.TIME, 0F);
        int life = VfxPlayback.tideActionTicks(pose);
        // Poses with a fixed action length are stretched over the clip: a bite at tick 12 of 24
        // plays a 40-tick clip at 20. Dash poses return 0 here, so they keep their raw time and
        // chargeTime reshapes it instead.
        if (life > 0) age = VfxPlayback.fit(age, life, AnimatedMesh3D.duration("tide_vfx", clip));
        if (pose.startsWith("dash_")) age = CombatVfxStyle.chargeTime(pose, age);

        CombatVfxStyle.Style style = CombatVfxStyle.tide(pose);
        PoseStack poseStack = info.poseStack();
        poseStack.pushPose();
        try {
            // The height and forward offset from the style apply only inside this push/pop, so the
            // trail below is unaffected.
            poseStack.translate(0, style.height(), style.forward());
            AnimatedMesh3D.submit(nodeCollector, poseStack, "tide_vfx", clip, age,
                    false, style.scale(), style.alpha());
        } finally {
            poseStack.popPose();
        }

        // && binds tighter than ||, so the trail shows while swimming, or while idle and moving.
        // It loops on the entity tick age rather than on the action timer.
        if (pose.equals("swim") || pose.equals("idle") && info.getOrDefaultGeckolibData(MOVING, false)) {
            AnimatedMesh3D.submit(nodeCollector, info.poseStack(), "tide_vfx", "vfx_marea_swim_trail",
                    info.getOrDefaultGeckolibData(VFX_AGE, 0F), true, 1.10F, 65);
        }
    }
}
