/*
 * Draws the bastion entity with the model above, with no shadow, no death rotation and no hurt
 * overlay. The render type follows the VISUAL_STATE ticket the model writes: SOLID uses cutout,
 * and any other state uses translucent so non-solid phases blend with what is behind them.
 */
package com.valdeno.client.bastion;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.entity.bastion.BastionDeBroteEntity;
import com.valdeno.entity.bastion.BastionDebug;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Sets the translucency policy without global rendering side effects. */
public final class BastionDeBroteRenderer<R extends LivingEntityRenderState & GeoRenderState> extends GeoEntityRenderer<BastionDeBroteEntity, R> {
    public BastionDeBroteRenderer(final EntityRendererProvider.Context context) {
        super(context, new BastionDeBroteModel());
        this.shadowRadius = 0.0F;
        BastionDebug.log("CLIENT_LAYER", "renderer CARGADO: SOLID=CUTOUT_CULL, LIQUID/GAS=TRANSLUCENT");
    }

    @Override
    protected float getDeathMaxRotation(final GeoRenderState renderState) {
        // Zero keeps the model upright instead of tipping over while dying.
        return 0.0F;
    }

    @Override
    public int getPackedOverlay(final BastionDeBroteEntity entity, final Void animatable,
            final float partialTick, final float hurtIntensity) {
        // No overlay, so damage does not tint the model.
        return OverlayTexture.NO_OVERLAY;
    }

    @Override
    public RenderType getRenderType(final R renderState, final Identifier texture) {
        // Invisible entities keep the parent's render type choice.
        if (renderState.isInvisible) return super.getRenderType(renderState, texture);
        // Falls back to SOLID, and so to cutout, when the ticket has not been set.
        final BastionDeBroteEntity.State state = renderState.getOrDefaultGeckolibData(
            BastionDeBroteEntity.VISUAL_STATE, BastionDeBroteEntity.State.SOLID);
        return state == BastionDeBroteEntity.State.SOLID
            ? RenderTypes.entityCutout(texture)
            : RenderTypes.entityTranslucent(texture);
    }
}
