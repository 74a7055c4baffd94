/*
 * Draws the wind boss's mesh cue. addRenderData works out a clip time each frame; for banking and
 * wounded flight, it uses a per-entity record of when the current visual clip began.
 * submitRenderTask drops poses that get no cue here and maps the rest through
 * VfxPlayback.windEffect. It speeds up the intro timing, then offsets, scales and fades the mesh
 * by CombatVfxStyle inside a pushed pose.
 */
package com.valdeno.client.vfx;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.wind.WindEntity;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Draws the wind boss's mesh effect cue for its current animation clip. */
public final class WindMeshLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoRenderLayer<WindEntity, Void, R> {
    private static final DataTicket<Float> VFX_TIME = DataTicket.create("valdeno:wind_mesh_time", Float.class);
    /**
     * Holds one VisualStart per entity across frames. Weak keys let an entry go once nothing else
     * references the entity.
     */
    private final Map<WindEntity, VisualStart> starts = new WeakHashMap<>();

    public WindMeshLayer(GeoRenderer<WindEntity, Void, R> renderer) { super(renderer); }

    @Override public void addRenderData(WindEntity animatable, Void relatedObject, R renderState, float partialTick) {
        String visual = animatable.visualClip();
        VisualStart start = starts.get(animatable);
        // A fresh start is recorded when there is no entry or the visual clip has changed, so
        // elapsed time restarts on each switch; switching to bank_left at tick 300 gives time 5 at
        // tick 305.
        if (start == null || !start.clip().equals(visual)) { start = new VisualStart(visual, animatable.tickCount); starts.put(animatable, start); }
        // Banking and wounded flight are timed from when the clip started; other clips use the action timer.
        float time = visual.equals("bank_left") || visual.equals("bank_right") || visual.equals("fly_wounded")
                ? animatable.tickCount - start.tick() : (float) animatable.actionTime();
        renderState.addGeckolibData(VFX_TIME, time + partialTick);
    }

    public void submitRenderTask(RenderPassInfo<R> info, SubmitNodeCollector nodeCollector) {
        String pose = info.getOrDefaultGeckolibData(WindEntity.ANIMATION, "fly");
        // These clips get no mesh cue from this layer.
        if (Set.of("attack_gust", "attack_cyclone", "attack_downburst", "attack_tempest", "land_impact").contains(pose)) return;
        String clip = VfxPlayback.windEffect(pose);
        if (clip == null) return;
        float age = info.getOrDefaultGeckolibData(VFX_TIME, 0F);
        // The intro time is scaled by 45/18 = 2.5, so tick 18 of the action reaches frame 45 of
        // the clip.
        if (pose.equals("intro")) age *= 45F / 18F;
        if (pose.equals("land_impact")) age *= 26F / 14F;
        PoseStack poseStack = info.poseStack(); poseStack.pushPose();
        try { CombatVfxStyle.Style style = CombatVfxStyle.wind(pose);
        poseStack.translate(0, style.height(), style.forward());
        // The loop flag is true only for fly_wounded, so that cue repeats while every other cue
        // plays once.
        AnimatedMesh3D.submit(nodeCollector, poseStack, "wind_vfx", clip, age, pose.equals("fly_wounded"),
                style.scale(), style.alpha()); } finally { poseStack.popPose(); }
    }

    /**
     * Stores the clip name together with the entity tickCount at which that clip became the visual
     * clip.
     */
    private record VisualStart(String clip, int tick) {}
}
