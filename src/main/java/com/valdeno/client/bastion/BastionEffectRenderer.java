/*
 * Draws short-lived Bastion effect entities with Geckolib, choosing model, texture, render type
 * and pose scaling from each effect's kind string. The inner model writes kind, whole-tick age and
 * lifetime into the render state, and extractRenderState also writes an age that includes the
 * partial tick and, for non-terrain kinds, full brightness. Later hooks read those values back,
 * falling back to "dash", age 0 and lifetime 8 when they are absent, while getRenderColor fades
 * alpha over the last four ticks of the lifetime.
 */
package com.valdeno.client.bastion;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bastion.BastionEffectEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders every Bastion visual effect through Geckolib. The kind, age, and lifetime travel
 * with each render pass as Geckolib data.
 */
public final class BastionEffectRenderer<R extends EntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<BastionEffectEntity, R> {
    private static final DataTicket<String> KIND = DataTicket.create("valdeno:bastion_fx_kind", String.class);
    private static final DataTicket<Float> AGE = DataTicket.create("valdeno:bastion_fx_age", Float.class);
    private static final DataTicket<Integer> LIFE = DataTicket.create("valdeno:bastion_fx_life", Integer.class);

    public BastionEffectRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        shadowRadius = 0f;
    }

    @Override
    public RenderType getRenderType(R state, Identifier texture) {
        // Only terrain draws opaque with cutout; every other kind, including a missing one that
        // defaults to dash, draws translucent and emissive.
        String kind = state.getOrDefaultGeckolibData(KIND, "dash");
        return kind.equals("terrain") ? RenderTypes.entityCutout(texture)
                : RenderTypes.entityTranslucentEmissive(texture);
    }

    @Override
    public int getRenderColor(BastionEffectEntity effect, Void related, float partialTick) {
        // Alpha fades over the final four ticks: lifetime 20, age 18 and partial tick 0.5 give 1.5
        // / 4 = 0.375, so alpha 96; a negative remainder clamps to 0, and RGB stays white.
        float fade = Math.min(1.0f, (effect.lifetime() - effect.age() - partialTick) / 4.0f);
        int alpha = Math.round(255.0f * Math.max(0.0f, fade));
        return (alpha << 24) | 0x00FFFFFF;
    }

    @Override
    public void extractRenderState(BastionEffectEntity effect, R state, float partialTick) {
        super.extractRenderState(effect, state, partialTick);
        state.addGeckolibData(AGE, effect.age() + partialTick);
        if (!effect.kind().equals("terrain")) {
            // 0xF000F0 is full block and sky light, so glowing kinds ignore world lighting;
            // terrain keeps whatever light is already set.
            state.addGeckolibData(DataTickets.PACKED_LIGHT, 0xF000F0);
        }
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<R> pass) {
        super.adjustRenderPose(pass);
        String kind = pass.getOrDefaultGeckolibData(KIND, "dash");
        float age = pass.getOrDefaultGeckolibData(AGE, 0.0f);

        // Stomp widens only horizontally (age 10 gives 4.1), roar grows uniformly (age 10 gives
        // 2.2), and soul shrinks by 0.055 per tick to a 0.08 floor, reached near age 18.5; dash,
        // spike, terrain and unknown kinds keep the base pose.
        switch (kind) {
            case "stomp" -> {
                float scale = 0.5f + age * 0.36f;
                pass.poseStack().scale(scale, 1f, scale);
            }
            case "roar" -> {
                float scale = 0.7f + age * 0.15f;
                pass.poseStack().scale(scale, scale, scale);
            }
            case "soul" -> {
                float scale = Math.max(0.08f, 1.1f - age * 0.055f);
                pass.poseStack().scale(scale, scale, scale);
            }
            default -> {
            }
        }
    }

    /** Selects the matching model, flipbook frame, and the single shared effect animation. */
    private static final class Model extends GeoModel<BastionEffectEntity> {
        public Identifier getModelResource(GeoRenderState state) {
            String kind = state.getOrDefaultGeckolibData(KIND, "dash");
            // Stomp maps to the wave model; dash, roar, soul and any unknown kind share the
            // billboard.
            String shape = switch (kind) {
                case "terrain" -> "terrain";
                case "stomp" -> "wave";
                case "spike" -> "spike";
                default -> "billboard";
            };
            return ValdenoMod.id("bastion_" + shape);
        }

        public Identifier getTextureResource(GeoRenderState state) {
            String kind = state.getOrDefaultGeckolibData(KIND, "dash");
            if (kind.equals("terrain")) {
                return ValdenoMod.id("textures/entity/bastion/terrain.png");
            }
            if (kind.equals("spike")) {
                // The spike reuses the jade heart's facet texture.
                return ValdenoMod.id("textures/item/primordial_jade_heart_facets.png");
            }

            float age = state.getOrDefaultGeckolibData(AGE, 0.0f);
            int life = state.getOrDefaultGeckolibData(LIFE, 8);
            // Spreads eight flipbook frames over the lifetime and clamps the result to 0..7: age 5
            // of lifetime 10 gives frame 4.
            int frame = Mth.clamp((int) (age / life * 8.0f), 0, 7);
            // Soul has no frames of its own and reuses the roar set.
            String effect = kind.equals("soul") ? "roar" : kind;
            return ValdenoMod.id("textures/particle/bastion_" + effect + "_" + frame + ".png");
        }

        @Override
        public Identifier getAnimationResource(BastionEffectEntity effect) {
            return ValdenoMod.id("primordial_bastion_effect");
        }

        @Override
        public void addAdditionalStateData(BastionEffectEntity effect, Object context, GeoRenderState state) {
            // Age is written here in whole ticks; extractRenderState also writes AGE with the
            // partial tick added.
            state.addGeckolibData(KIND, effect.kind());
            state.addGeckolibData(AGE, (float) effect.age());
            state.addGeckolibData(LIFE, effect.lifetime());
        }
    }
}
