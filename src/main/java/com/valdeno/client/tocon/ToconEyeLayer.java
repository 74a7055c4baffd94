/*
 * Builds the glow layer for a Tocon's eyes from an asset name, with the mask path fixed when the
 * layer is made. For each frame it reads the visual action stored in the render state and returns
 * no render type while the Tocon is invisible or in one of three hiding actions, so the glow
 * disappears with the body.
 */
package com.valdeno.client.tocon;

import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Glowing eyes, not drawn while invisible, hiding, or settling into or releasing camouflage. */
public final class ToconEyeLayer {
    /**
     * Only the static factory is used; no instances are made.
     */
    private ToconEyeLayer() {}

    public static <S extends LivingEntityRenderState & GeoRenderState>
            AutoGlowingGeoLayer<ToconEntity, Void, S> create(GeoRenderer<ToconEntity, Void, S> owner, String asset) {
        // Built once per layer and returned on every call.
        Identifier mask = ValdenoMod.id("textures/entity/" + asset + "_glow.png");
        return new AutoGlowingGeoLayer<ToconEntity, Void, S>(owner) {
            @Override protected Identifier getTextureResource(S state) {
                return mask;
            }

            @Override protected RenderType getRenderType(S state) {
                // A state with no action counts as "idle", so the eyes are shown.
                String action = state.getOrDefaultGeckolibData(ToconEntity.VISUAL_ACTION, "idle");
                // Exact matches only; other actions, even ones starting with "camouflage_", keep
                // the eyes on.
                boolean hidden = action.equals("hide") || action.equals("camouflage_settle") || action.equals("camouflage_release");
                return state.isInvisible || hidden ? null : RenderTypes.eyes(mask);
            }
        };
    }
}
