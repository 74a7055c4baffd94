/*
 * Renders boss attack entities only as an animated mesh. getRenderType returns null, so the base
 * geo model is never drawn and MeshLayer does the drawing. addRenderData copies the attack kind,
 * fractional age, yaw and pitch into the render state. applyRotations turns the pose using the yaw
 * and pitch values. submitRenderTask looks up the AttackSpec for the kind and passes its offsets,
 * scale, clip time and opacity to AnimatedMesh3D.submit.
 */
package com.valdeno.client.vfx;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.combat.AttackSpec;
import com.valdeno.entity.combat.BossAttackEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class BossAttackRenderer<R extends EntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<BossAttackEntity, R> {
    /**
     * These keys carry values from MeshLayer.addRenderData to applyRotations and submitRenderTask.
     */
    private static final DataTicket<String> KIND = DataTicket.create("valdeno:attack_kind", String.class);
    private static final DataTicket<Float> AGE = DataTicket.create("valdeno:attack_age", Float.class);
    private static final DataTicket<Float> YAW = DataTicket.create("valdeno:attack_yaw", Float.class);
    private static final DataTicket<Float> PITCH = DataTicket.create("valdeno:attack_pitch", Float.class);

    public BossAttackRenderer(final EntityRendererProvider.Context context) {
        super(context, new Model());
        this.shadowRadius = 0;
        withRenderLayer(new MeshLayer<>(this));
    }

    @Override
    public RenderType getRenderType(R renderState, Identifier texture) {
        return null; // The base model is never drawn; the mesh layer renders the effect.
    }

    @Override
    protected void applyRotations(RenderPassInfo<R> renderPassInfo, PoseStack poseStack, float scale) {
        // Face the entity's yaw, then tilt by its pitch.
        poseStack.mulPose(new Matrix4f().rotationY((float)Math.toRadians(180f -
                renderPassInfo.getOrDefaultGeckolibData(YAW, 0f))));
        // The pitch is applied after the yaw turn, so the tilt happens about the already-turned X
        // axis. A yaw of 0 still produces a 180 degree turn.
        poseStack.mulPose(new Matrix4f().rotationX((float)Math.toRadians(
                -renderPassInfo.getOrDefaultGeckolibData(PITCH, 0f))));
    }

    /**
     * Supplies the same model, texture and animation ids for every attack. Attacks differ only in
     * the mesh that MeshLayer draws.
     */
    private static final class Model extends GeoModel<BossAttackEntity> {
        public Identifier getModelResource(GeoRenderState renderState) {
            return ValdenoMod.id("bastion_billboard");
        }

        public Identifier getTextureResource(GeoRenderState renderState) {
            return ValdenoMod.id("textures/particle/wind_vfx_wind.png");
        }

        @Override
        public Identifier getAnimationResource(BossAttackEntity bossAttack) {
            return ValdenoMod.id("primordial_bastion_effect");
        }
    }

    private static final class MeshLayer<R extends EntityRenderState & GeoRenderState>
            extends GeoRenderLayer<BossAttackEntity, Void, R> {
        MeshLayer(GeoRenderer<BossAttackEntity, Void, R> renderer) {
            super(renderer);
        }

        @Override
        public void addRenderData(BossAttackEntity bossAttack, Void relatedObject, R renderState, float partialTick) {
            renderState.addGeckolibData(KIND, bossAttack.kind());
            // Adding the partial tick gives a smooth fractional age. For example, age 12 with a
            // partial tick of 0.5 gives 12.5.
            renderState.addGeckolibData(AGE, bossAttack.age() + partialTick);
            renderState.addGeckolibData(YAW, bossAttack.getYRot());
            renderState.addGeckolibData(PITCH, bossAttack.getXRot());
        }

        public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
            // "wind_gust" is used only when the state has no kind value.
            var attack = AttackSpec.of(renderPassInfo.getOrDefaultGeckolibData(KIND, "wind_gust"));
            float age = renderPassInfo.getOrDefaultGeckolibData(AGE, 0f);
            // Nothing is drawn once the attack reaches its life. For example, with a life of 20,
            // an age of 20.3 draws nothing.
            if (age >= attack.life()) return;

            var pose = renderPassInfo.poseStack();
            // The try/finally ensures the pop always matches this push, so the shared pose stack
            // stays balanced even if submitting throws.
            pose.pushPose();
            try {
                // Rotation comes from applyRotations; only offset and vertical stretch are applied here.
                pose.translate(0f, attack.meshY(), attack.meshZ());
                pose.scale(1f, attack.verticalScale(), 1f);
                // Looping is off, so the clip holds its last frame once the time from attack.frame
                // passes the clip's duration.
                AnimatedMesh3D.submit(renderTasks, pose, attack.family(), attack.clip(), attack.frame(age),
                        false, attack.scale(), attack.opacity(age));
            } finally {
                pose.popPose();
            }
        }
    }
}
