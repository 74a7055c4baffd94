/*
 * Draws a mesh effect on tide effect entities. addRenderData copies the entity's kind, its
 * frame-interpolated age and its lifetime into the render state. submitRenderTask reads them back,
 * maps the kind to a clip, stretches the age over the clip's length, and submits the mesh under a
 * per-kind pose, scale and alpha. Kinds that VfxPlayback maps to no clip draw nothing.
 */
package com.valdeno.client.vfx;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.combat.HazardRules;
import com.valdeno.entity.tide.TideEffectEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class TideEffectMeshLayer<R extends EntityRenderState & GeoRenderState> extends GeoRenderLayer<TideEffectEntity, Void, R> {
    private static final DataTicket<String> EFFECT_KIND = DataTicket.create("valdeno:mesh_tide_kind", String.class);
    private static final DataTicket<Float> EFFECT_AGE = DataTicket.create("valdeno:mesh_tide_age", Float.class);
    private static final DataTicket<Integer> EFFECT_LIFE = DataTicket.create("valdeno:mesh_tide_life", Integer.class);
    public TideEffectMeshLayer(GeoRenderer<TideEffectEntity, Void, R> renderer) { super(renderer); }
    @Override public void addRenderData(TideEffectEntity entity, Void relatedObject, R state, float partialTick) {
        state.addGeckolibData(EFFECT_KIND, entity.kind());
        // Adding partialTick gives a fractional age between ticks, so the mesh advances smoothly
        // from frame to frame.
        state.addGeckolibData(EFFECT_AGE, entity.age() + partialTick);
        state.addGeckolibData(EFFECT_LIFE, entity.lifetime());
    }
    public void submitRenderTask(RenderPassInfo<R> info, SubmitNodeCollector nodeCollector) {
        String kind = info.getOrDefaultGeckolibData(EFFECT_KIND, "none"); String clip = VfxPlayback.tideEntityEffect(kind); if (clip == null) return;
        float age = info.getOrDefaultGeckolibData(EFFECT_AGE, 0F); boolean loop = false;
        // Because loop is fixed at false, this always runs: the age becomes its share of the
        // lifetime times the clip length, so age 10 of a 40-tick life on a 60-tick clip plays at
        // 15.
        if (!loop) age = VfxPlayback.fit(age, info.getOrDefaultGeckolibData(EFFECT_LIFE, 1), AnimatedMesh3D.duration("tide_vfx", clip));
        if (kind.equals("bubble_shot")) {
            int duration = AnimatedMesh3D.duration("tide_vfx", clip);
            // The bubble shot stays inside the middle 60% of its clip; on a 50-tick clip the age
            // is clamped to 10..40.
            age = Math.max(duration * 0.20F, Math.min(duration * 0.80F, age));
        }
        // The push and pop in try/finally keep the per-kind scale and translate from leaking into
        // later layers, even if submit throws.
        PoseStack pose = info.poseStack(); pose.pushPose();
        try { if (kind.equals("whirlpool")) pose.scale(0.25F, 0.65F, 0.25F); if (kind.equals("bubble_shot")) pose.translate(0F, -0.30F, 0F);
        // The last two arguments are scale and alpha: whirlpool takes the HazardRules scale,
        // bubble_shot 0.30, bubble_trap 0.95, and field 1.40; alpha is 55 for field, 115 for
        // bubble_trap, and 100 otherwise.
        AnimatedMesh3D.submit(nodeCollector, pose, "tide_vfx", clip, age, loop, kind.equals("whirlpool") ? HazardRules.WHIRLPOOL_MESH_SCALE : kind.equals("bubble_shot") ? 0.30F : kind.equals("bubble_trap") ? 0.95F : 1.40F, kind.equals("field") ? 55 : kind.equals("bubble_trap") ? 115 : 100);
        } finally { pose.popPose(); }
    }
}
