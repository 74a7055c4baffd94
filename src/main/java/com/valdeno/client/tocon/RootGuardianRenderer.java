/*
 * Draws the root guardian with its model, a wide shadow and a full-bright glow layer, and keeps
 * the body upright while it dies. glow builds the glow layer, which uses one fixed mask texture
 * and is dropped while the guardian is invisible.
 */
package com.valdeno.client.tocon;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.tocon.RootGuardianEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class RootGuardianRenderer<R extends LivingEntityRenderState & GeoRenderState> extends GeoEntityRenderer<RootGuardianEntity, R> {
    public RootGuardianRenderer(EntityRendererProvider.Context context) {
        super(context, new RootGuardianModel());
        // Shadow radius in blocks, larger than the automaton's 0.3.
        shadowRadius = 0.8F;
        withRenderLayer(glow(this));
    }

    /**
     * Static and generic over the state type so the layer is built from the owner passed in, not
     * from fields of this renderer.
     */
    private static <S extends LivingEntityRenderState & GeoRenderState>
            AutoGlowingGeoLayer<RootGuardianEntity, Void, S> glow(
                    GeoRenderer<RootGuardianEntity, Void, S> owner) {
        return new AutoGlowingGeoLayer<RootGuardianEntity, Void, S>(owner) {
            @Override protected Identifier getTextureResource(S state) {
                return ValdenoMod.id("textures/entity/root_guardian_glow.png");
            }

            @Override protected RenderType getRenderType(S state) {
                // Returning null skips the glow for an invisible guardian; otherwise the mask is
                // drawn with the full-bright eyes render type.
                return state.isInvisible ? null : RenderTypes.eyes(getTextureResource(state));
            }
        };
    }

    /** No death roll: the body stays upright while dying. */
    protected float getDeathMaxRotation(GeoRenderState state) {
        // Zero keeps the death tilt at zero degrees at every point of the death.
        return 0.0F;
    }
}
