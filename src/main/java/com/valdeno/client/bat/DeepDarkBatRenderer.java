/*
 * Draws the bat with the model above, a 0.25 shadow and the pulsing glow layer. Its pose hook runs
 * the parent adjustment first, then lifts the model 0.2 blocks when the VISUAL_STATE ticket is
 * HANGING, LISTENING_HANGING or LANDING.
 */
package com.valdeno.client.bat;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.valdeno.entity.bat.DeepDarkBatEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Deep Dark bat renderer: glow layer and a pivot offset while hanging or landing. */
public final class DeepDarkBatRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<DeepDarkBatEntity, R> {
    public DeepDarkBatRenderer(final EntityRendererProvider.Context context) {
        super(context, new DeepDarkBatModel());
        this.shadowRadius = 0.25F;
        // The glow layer is added once here and is drawn on every render of this renderer.
        withRenderLayer(new DeepDarkBatGlowLayer<>(this));
    }

    @Override
    public void adjustRenderPose(final RenderPassInfo<R> renderPassInfo) {
        // The parent adjustment runs first, so the lift is applied on top of its transforms.
        super.adjustRenderPose(renderPassInfo);
        // If this returns null, none of the comparisons match and no lift is applied.
        final DeepDarkBatEntity.State state = renderPassInfo.renderState()
            .getGeckolibData(DeepDarkBatEntity.VISUAL_STATE);
        if (state == DeepDarkBatEntity.State.HANGING
                || state == DeepDarkBatEntity.State.LISTENING_HANGING
                || state == DeepDarkBatEntity.State.LANDING) {
            // Eleva el modelo en las poses colgadas y al aterrizar.
            renderPassInfo.poseStack().translate(0.0D, 0.2D, 0.0D);
        }
    }
}
