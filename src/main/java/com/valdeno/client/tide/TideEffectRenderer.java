/*
 * Renders tide effect entities with GeckoLib, picking the model, texture, rotation, scale and
 * render type from the entity's kind string. The inner Model stores kind, whole-tick age and
 * lifetime in the render state as data tickets. The renderer and Model later read these back,
 * falling back to a default kind, age 0 or lifetime 8 when a ticket is absent. extractRenderState
 * also stores a partial-tick age after the superclass step.
 */
package com.valdeno.client.tide;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.ValdenoMod;
import com.valdeno.client.vfx.TideEffectMeshLayer;
import com.valdeno.client.vfx.VfxPlayback;
import com.valdeno.entity.tide.TideEffectEntity;

import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class TideEffectRenderer<R extends EntityRenderState & GeoRenderState>
    extends GeoEntityRenderer<TideEffectEntity, R> {
  private static final DataTicket<String> KIND = DataTicket.create("valdeno:tide_fx_kind", String.class);
  private static final DataTicket<Float> AGE = DataTicket.create("valdeno:tide_fx_age", Float.class);
  private static final DataTicket<Integer> LIFE = DataTicket.create("valdeno:tide_fx_life", Integer.class);

  public TideEffectRenderer(EntityRendererProvider.Context context) {
    super(context, new Model());
    // Effects cast no shadow, and a mesh layer is drawn alongside the GeckoLib model.
    shadowRadius = 0;
    withRenderLayer(new TideEffectMeshLayer<>(this));
  }

  @Override public RenderType getRenderType(R state, Identifier texture) {
    // Kinds that VfxPlayback reports as replacing the legacy tide visuals get no render type; all
    // others use a translucent emissive type.
    return VfxPlayback.replacesLegacyTide(state.getOrDefaultGeckolibData(KIND, "wake_drop"))
        ? null : RenderTypes.entityTranslucentEmissive(texture);
  }

  @Override public int getRenderColor(TideEffectEntity entity, Void related, float partialTick) {
    // Alpha falls linearly over the last four ticks of life. With lifetime 20, age 18 and partial
    // tick 0, fade is 0.5 and alpha is 128, and the colour stays white.
    float fade = Math.min(1, (entity.lifetime() - entity.age() - partialTick) / 4F);
    return Math.round(255F * Math.max(0, fade)) << 24 | 0xFFFFFF;
  }

  @Override public void extractRenderState(TideEffectEntity entity, R state, float partialTick) {
    super.extractRenderState(entity, state, partialTick);
    state.addGeckolibData(AGE, entity.age() + partialTick);
    // Every kind except terrain is drawn at full block and sky brightness, while terrain keeps the
    // world's light.
    if (!entity.kind().equals("terrain")) state.addGeckolibData(DataTickets.PACKED_LIGHT, 0x00F000F0);
  }

  @Override protected void applyRotations(RenderPassInfo<R> pass, PoseStack pose, float scale) {
    // These kinds are billboards that face the camera.
    String kind = pass.getOrDefaultGeckolibData(KIND, "wake_drop");
    // Billboard kinds take the camera's orientation instead of the entity's own rotation.
    if (Set.of("water_jet", "roar_ring", "soul_drop", "wake_drop", "dash_ribbon").contains(kind)) {
      pose.mulPose(new Matrix4f().rotation(pass.cameraState().orientation));
    } else super.applyRotations(pass, pose, scale);
  }

  @Override public void adjustRenderPose(RenderPassInfo<R> pass) {
    super.adjustRenderPose(pass);
    // The fallback here is "dash", which matches no case, so an entity without a kind ticket is
    // left unscaled.
    String kind = pass.getOrDefaultGeckolibData(KIND, "dash");
    float age = pass.getOrDefaultGeckolibData(AGE, 0F);
    switch (kind) {
      case "whirlpool" -> pass.poseStack().scale(4F, 1F, 4F);
      case "tail_arc" -> pass.poseStack().scale(3F, 1F, 3F);
      case "tide_ring" -> {
        // The ring widens horizontally over time, for example to 0.5 + 10 × 0.28 = 3.3 at age 10.
        float scale = 0.5F + age * 0.28F;
        pass.poseStack().scale(scale, 1F, scale);
      }
      case "roar_ring" -> {
        float scale = 0.7F + age * 0.15F;
        pass.poseStack().scale(scale, scale, scale);
      }
      case "soul_drop" -> {
        // The drop shrinks from 1.1, reaching 0.55 at age 10, and stops at 0.08 from roughly age
        // 18.5.
        float scale = Math.max(0.08F, 1.1F - age * 0.055F);
        pass.poseStack().scale(scale, scale, scale);
      }
      default -> {}
    }
  }

  private static final class Model extends GeoModel<TideEffectEntity> {
    public Identifier getModelResource(GeoRenderState state) {
      String kind = state.getOrDefaultGeckolibData(KIND, "wake_drop");
      return ValdenoMod.id(switch (kind) {
        case "field" -> "tide_field";
        case "bubble_shot", "bubble_trap" -> "tide_bubble";
        case "tide_ring", "whirlpool", "tail_arc" -> "bastion_wave";
        default -> "bastion_billboard";
      });
    }
    public Identifier getTextureResource(GeoRenderState state) {
      String kind = state.getOrDefaultGeckolibData(KIND, "dash");
      // Field and bubble textures loop every 40 ticks; other kinds play eight frames over their lifetime.
      if (kind.equals("field") || kind.startsWith("bubble_")) {
        // One frame lasts five ticks and there are eight frames, so age 23 shows frame 4 and the
        // loop repeats every 40 ticks.
        int f = (int) (state.<Float>getOrDefaultGeckolibData(AGE, 0F) / 5F) % 8;
        return ValdenoMod.id("textures/particle/" + (kind.equals("field")
            ? "tide_field" : "tide_bubble") + "_" + f + ".png");
      }
      // The frame is the fraction of lifetime elapsed times eight, clamped to 0–7, so age 6 of 16
      // shows frame 3.
      int frame = Mth.clamp((int) (state.<Float>getOrDefaultGeckolibData(AGE, 0F)
          / state.<Integer>getOrDefaultGeckolibData(LIFE, 8) * 8F), 0, 7);
      return ValdenoMod.id("textures/particle/axolotl_" + kind + "_" + frame + ".png");
    }
    @Override public Identifier getAnimationResource(TideEffectEntity entity) {
      return ValdenoMod.id("primordial_bastion_effect");
    }
    @Override public void addAdditionalStateData(TideEffectEntity entity, Object related, GeoRenderState state) {
      state.addGeckolibData(KIND, entity.kind());
      state.addGeckolibData(AGE, (float) entity.age());
      state.addGeckolibData(LIFE, entity.lifetime());
    }
  }
}
