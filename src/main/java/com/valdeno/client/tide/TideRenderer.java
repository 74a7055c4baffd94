/*
 * Draws the tide bastion and handles how it looks while absorbing. Each glow layer looks up the
 * current clip and pose time in TideTimings and uses one element of the returned brightness array,
 * index 0 for the core mask and index 1 for the eyes. While absorbing, the hurt overlay is
 * dropped, the model switches to a translucent type, the colour fades and tints, and the shadow
 * shrinks.
 */
package com.valdeno.client.tide;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.client.vfx.TideMeshLayer;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideTimings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Bastion renderer with a mesh layer and two timed glow layers. */
public final class TideRenderer<R extends LivingEntityRenderState & GeoRenderState>
    extends GeoEntityRenderer<TideEntity, R> {
  public TideRenderer(EntityRendererProvider.Context context) {
    super(context, new TideModel());
    shadowRadius = 1.6F;
    withRenderLayer(new TideMeshLayer<>(this));
    // The second argument is the index into the array TideTimings.glow returns.
    glow("tide_bastion_core_mask", 0);
    glow("tide_bastion_eyes_mask", 1);
  }

  private void glow(String texture, int component) {
    withRenderLayer(createGlowLayer(this, texture, component));
  }

  static <S extends LivingEntityRenderState & GeoRenderState> AutoGlowingGeoLayer<TideEntity, Void, S>
      createGlowLayer(GeoRenderer<TideEntity, Void, S> owner, String mask, int component) {
    Identifier texture = ValdenoMod.id("textures/entity/tide/" + mask + ".png");
    return new AutoGlowingGeoLayer<>(owner) {
      @Override protected Identifier getTextureResource(S state) { return texture; }
      @Override protected RenderType getRenderType(S state) {
        // Invisible bastions submit no glow.
        return state.isInvisible ? null : RenderTypes.eyes(getTextureResource(state));
      }
      @Override public void submitRenderTask(RenderPassInfo<S> pass, SubmitNodeCollector nodes) {
        // The original colour and light are saved so they can be put back after this layer's
        // submission.
        int color = pass.renderColor(), light = pass.packedLight();
        float time = pass.getOrDefaultGeckolibData(TideEntity.TIME, 0F);
        // Brightness is clamped to 0–1, and the "sleep" clip is used when the state has none.
        float brightness = Mth.clamp(TideTimings.glow(pass.getOrDefaultGeckolibData(TideEntity.ANIMATION, "sleep"), time)[component], 0, 1);
        int grey = Math.round(255F * brightness);
        // The glow is drawn as opaque grey at full brightness, so brightness 0.5 gives grey 128,
        // which is 0xFF808080.
        pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR, 0xFF000000 | grey << 16 | grey << 8 | grey);
        pass.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, 0x00F000F0);
        // The finally block restores the shared render state even if submission throws, so later
        // layers see the entity's own colour and light.
        try { super.submitRenderTask(pass, nodes); }
        finally {
          pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR, color);
          pass.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, light);
        }
      }
    };
  }

  @Override public int getPackedOverlay(TideEntity boss, Void related, float whiteOverlay, float partialTick) {
    // No hurt overlay while absorbing.
    return boss.isAbsorbing() ? OverlayTexture.NO_OVERLAY
        : super.getPackedOverlay(boss, related, whiteOverlay, partialTick);
  }

  // The bastion does not tip over when it dies.
  protected float getDeathMaxRotation(GeoRenderState state) { return 0F; }

  @Override public RenderType getRenderType(R state, Identifier texture) {
    // The dying flag comes from the absorbing state, and the translucent type lets the alpha from
    // getRenderColor show.
    return state.getOrDefaultGeckolibData(TideEntity.DYING, false)
        ? RenderTypes.entityTranslucent(texture) : super.getRenderType(state, texture);
  }

  @Override public int getRenderColor(TideEntity entity, Void related, float partialTick) {
    if (!entity.isAbsorbing()) return super.getRenderColor(entity, related, partialTick);
    float t = entity.poseTick() + partialTick;
    // At t = 40, flash is 1, giving red 80, green 255 and blue 170, and transparency is 0.86 ×
    // 20/65 ≈ 0.265, giving alpha 188. From t = 85 on, alpha settles at 36.
    float flash = Mth.clamp((t - 15F) / 25F, 0F, 1F);
    float transparency = 0.86F * Mth.clamp((t - 20F) / 65F, 0F, 1F);
    int alpha = Math.round(255F * (1F - transparency));
    int red = Math.round(Mth.lerp(flash, 255F, 80F));
    int blue = Math.round(Mth.lerp(flash, 255F, 170F));
    return alpha << 24 | red << 16 | 0xFF00 | blue;
  }

  @Override public void extractRenderState(TideEntity boss, R state, float partialTick) {
    super.extractRenderState(boss, state, partialTick);
    state.addGeckolibData(TideEntity.TIME, boss.poseTick() + partialTick);
    // At pose tick 22 the shadow is 60% of its normal radius, and from tick 55 on it is zero.
    if (boss.isAbsorbing()) {
      // The shadow shrinks while absorbing and the vanilla death time is cleared.
      state.shadowRadius *= Math.max(0F, 1F - boss.poseTick() / 55F);
      state.deathTime = 0F;
    }
  }
}
