package com.valdeno.client.wind;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.client.vfx.WindMeshLayer;
import com.valdeno.entity.wind.WindEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class WindRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<WindEntity, R> {

    public WindRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new WindModel());
        // Matches the grounded shadow radius that extractRenderState sets every frame.
        this.shadowRadius = 1.65F;
        withRenderLayer(new WindMeshLayer<>(this));
    }

    @Override
    public int getPackedOverlay(WindEntity boss, Void rel, float u, float tickDelta) {
        // No hurt/death overlay while absorbing.
        return boss.isAbsorbing() ? OverlayTexture.NO_OVERLAY
                : super.getPackedOverlay(boss, rel, u, tickDelta);
    }

    @Override
    public RenderType getRenderType(R state, Identifier texture) {
        // Only the dying render goes translucent, so the shrink / fade-out
        // shows. Normal rendering keeps the default render type.
        return state.getOrDefaultGeckolibData(WindEntity.DYING, false)
                ? RenderTypes.entityTranslucent(texture)
                : super.getRenderType(state, texture);
    }

    @Override
    public int getRenderColor(WindEntity boss, Void rel, float tickDelta) {
        // Outside the dissolve the stock colour is used unchanged.
        if (!boss.isAbsorbing()) return super.getRenderColor(boss, rel, tickDelta);

        float clock = boss.actionTime() + tickDelta;
        // Ease the green tint in from tick 10 over 25 ticks, then fade the
        // whole model out from tick 15 over 45 ticks (shrink + fade; no spin).
        float tint = Mth.clamp((clock - 10.0F) / 25.0F, 0.0F, 1.0F);
        // Opacity below 255 fades the model under the translucent render type.
        int alpha = Math.round(255.0F * (1.0F - 0.88F * Mth.clamp((clock - 15.0F) / 45.0F, 0.0F, 1.0F)));
        // Worked numbers: by clock 35 the tint is full at r 60, g 255, b 180; from clock 60 on,
        // opacity stays at round(255 × 0.12) = 31.
        int r = Math.round(Mth.lerp(tint, 255.0F, 60.0F));
        int b = Math.round(Mth.lerp(tint, 255.0F, 180.0F));
        return (alpha << 24) | (r << 16) | (0xFF << 8) | b; // ARGB
    }

    @Override
    public void extractRenderState(WindEntity boss, R state, float tickDelta) {
        // Called first so the values set below replace the ones it fills in.
        super.extractRenderState(boss, state, tickDelta);
        float base = 1.18F;
        if (boss.isAbsorbing()) {
            // Shrink over the dissolve, and suppress vanilla's death
            // topple so only the fade-out motion reads.
            float out = Mth.clamp((boss.actionTime() + tickDelta) / 60.0F, 0.0F, 1.0F);
            // out reaches 1 at tick 60, which leaves 1.18 × 0.15 ≈ 0.18 scale.
            state.scale = base * Math.max(0.12F, 1.0F - out * 0.85F);
            state.shadowRadius = Math.max(0.0F, (1.0F - out) * 1.65F);
            state.deathTime = 0.0F;
        } else {
            state.scale = base;
            state.shadowRadius = boss.onGround() ? 1.65F : 0.0F;
        }
        // No shadow pieces while airborne.
        if (!boss.onGround()) state.shadowPieces.clear();
    }

    /**
     * Zero rotation keeps the body upright while dying, together with the zeroed deathTime.
     */
    protected float getDeathMaxRotation(GeoRenderState state) {
        return 0.0F;
    }
}
