/*
 * Draws an automaton with the shared model, a held-item layer and a glow layer whose mask depends
 * on the look number. The glow layer reads the same VISUAL_LOOK value the model stores in the
 * render state, so the glow texture and the body texture are chosen from one number.
 */
package com.valdeno.client.tocon;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.automata.AutomatonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class AutomatonRenderer<R extends LivingEntityRenderState & GeoRenderState> extends GeoEntityRenderer<AutomatonEntity, R> {
    public AutomatonRenderer(EntityRendererProvider.Context context) {
        super(context, new AutomatonModel());
        // Radius of the round ground shadow, in blocks.
        shadowRadius = 0.3F;
        // The item layer is added before the glow layer.
        withRenderLayer(new AutomatonEquipmentLayer<>(context, this));
        // Emissive layer; the glow mask is chosen by the lowest bit of the look.
        withRenderLayer(new AutoGlowingGeoLayer<AutomatonEntity, Void, R>(this) {
            @Override protected Identifier getTextureResource(R state) {
                // A missing look value counts as 0, so glow_0 is used.
                int look = state.getOrDefaultGeckolibData(AutomatonEntity.VISUAL_LOOK, 0);
                return ValdenoMod.id("textures/entity/tocon_automaton_glow_" + (look % 2) + ".png");
            }

            @Override protected RenderType getRenderType(R state) {
                // Returning null for an invisible automaton means no glow is drawn; the eyes
                // render type draws the mask at full brightness.
                return state.isInvisible ? null : RenderTypes.eyes(getTextureResource(state));
            }
        });
    }

}
