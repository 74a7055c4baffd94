/*
 * Draws the Bastion with BastionModel plus an emissive layer whose gray brightness follows
 * BastionTimings for the current pose key and tick. BastionModel raises the DYING ticket for
 * absorbing or illusion states, which switches the main pass to translucent. getRenderColor
 * supplies a fixed tint for illusions and a fading, recoloring tint while absorbing.
 * extractRenderState adds a fractional pose tick and, in those two states, shrinks the shadow and
 * clears the death time.
 */
package com.valdeno.client.bastion;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BastionTimings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the Bastion through Geckolib with a pose-driven emissive layer and the absorbing
 * and illusion tints.
 */
public final class BastionRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<BastionEntity, R> {

    public BastionRenderer(EntityRendererProvider.Context context) {
        super(context, new BastionModel());
        shadowRadius = 1.82f;
        // Channel 0 selects the first entry of the brightness array that BastionTimings.glow
        // returns.
        glow("primordial_bastion_emissive", 0);
    }

    private void glow(String name, int channel) {
        withRenderLayer(createGlowLayer(this, name, channel));
    }

    /** Builds the emissive layer whose brightness follows the current pose's glow channel. */
    static <S extends LivingEntityRenderState & GeoRenderState> AutoGlowingGeoLayer<BastionEntity, Void, S> createGlowLayer(
            GeoRenderer<BastionEntity, Void, S> renderer, String texture, int channel) {
        Identifier glow = ValdenoMod.id("textures/entity/bastion/" + texture + ".png");
        return new AutoGlowingGeoLayer<>(renderer) {
            @Override protected Identifier getTextureResource(S state) { return glow; }
            @Override protected RenderType getRenderType(S state) {
                // No render type is returned while the state is invisible; otherwise the eyes type
                // draws the glow texture.
                return state.isInvisible ? null : RenderTypes.eyes(getTextureResource(state));
            }

            @Override
            public void submitRenderTask(RenderPassInfo<S> pass, SubmitNodeCollector collector) {
                int color = pass.renderColor();
                int light = pass.packedLight();

                float tick = pass.getOrDefaultGeckolibData(BastionEntity.TIME, 0f);
                String key = pass.getOrDefaultGeckolibData(BastionEntity.ANIMATION, "sleep");
                // Brightness is clamped to 0..1 and drawn as gray: 0.5 gives 128, so the color is
                // 0xFF808080 at full light.
                float brightness = Mth.clamp(BastionTimings.glow(key, tick)[channel], 0f, 1f);
                int gray = Math.round(255f * brightness);
                pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR,
                        0xFF000000 | gray << 16 | gray << 8 | gray);
                pass.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, 0xF000F0);
                // The override is written onto the pass's render state, so the saved color and
                // light are put back afterwards, even if submission throws, to keep them out of
                // later reads of that state.
                try {
                    super.submitRenderTask(pass, collector);
                } finally {
                    pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR, color);
                    pass.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, light);
                }
            }
        };
    }

    @Override
    public int getPackedOverlay(BastionEntity bastion, Void related, float whiteOverlay, float partialTick) {
        // No hurt overlay while absorbing or as an illusion.
        return bastion.isAbsorbing() || bastion.isIllusion()
                ? OverlayTexture.NO_OVERLAY
                : super.getPackedOverlay(bastion, related, whiteOverlay, partialTick);
    }

    protected float getDeathMaxRotation(GeoRenderState state) {
        // Keep the rig upright instead of rolling it over on death.
        return 0f;
    }

    /**
     * DYING is set by BastionModel whenever the Bastion is absorbing or an illusion.
     */
    @Override
    public RenderType getRenderType(R state, Identifier texture) {
        // Absorbing and illusion passes render translucent; ordinary rendering otherwise.
        if (state.getOrDefaultGeckolibData(BastionEntity.DYING, false)) {
            return RenderTypes.entityTranslucent(texture);
        }
        return super.getRenderType(state, texture);
    }

    @Override
    public int getRenderColor(BastionEntity bastion, Void related, float partialTick) {
        // Illusion is tested first, so it wins over absorbing and always uses one fixed
        // translucent tint.
        if (bastion.isIllusion()) return 0x9137FFA5;
        // Ordinary rendering outside the absorb.
        if (!bastion.isAbsorbing()) return super.getRenderColor(bastion, related, partialTick);
        float clock = bastion.poseTick() + partialTick;
        // toVoid ramps from 0 at tick 15 to 1 at tick 40, taking red from 255 to 0x50 and blue
        // from 255 to 0xAA while green stays 0xFF. At clock 40, opacity is 1 - 0.86 * 20 / 65,
        // about 0.735, so alpha is 188 and the color is 0xBC50FFAA.
        float toVoid = Mth.clamp((clock - 15f) / 25f, 0f, 1f);
        // Fade to 14% opacity between ticks 20 and 85 while tinting red and blue down.
        float opacity = 1f - 0.86f * Mth.clamp((clock - 20f) / 65f, 0f, 1f);
        int alpha = Math.round(255f * opacity);
        int red = Math.round(Mth.lerp(toVoid, 0xFF, 0x50));
        int blue = Math.round(Mth.lerp(toVoid, 0xFF, 0xAA));
        return alpha << 24 | red << 16 | 0xFF00 | blue;
    }

    @Override
    public void extractRenderState(BastionEntity bastion, R state, float partialTick) {
        super.extractRenderState(bastion, state, partialTick);
        // Fractional so animations interpolate between ticks.
        state.addGeckolibData(BastionEntity.TIME, bastion.poseTick() + partialTick);
        // While absorbing, the shadow factor is 1 - tick / 55, floored at 0: tick 22 keeps 60% of
        // the radius, and from tick 55 on the shadow is gone.
        if (bastion.isAbsorbing() || bastion.isIllusion()) {
            // Illusions cast a weaker shadow, absorbing shrinks it away, and no death tilt applies.
            state.shadowRadius *= bastion.isIllusion()
                    ? 0.40f
                    : Math.max(0f, 1f - bastion.poseTick() / 55f);
            state.deathTime = 0f;
        }
    }
}
