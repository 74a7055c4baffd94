/*
 * Renders a cinder creature with a GeckoLib model built from one asset name: model and animation
 * use ValdenoMod.id(asset), and the body texture is textures/entity/<asset>.png. While state is
 * extracted, the entity's pose name is copied into the render state under
 * CinderCreatureEntity.ANIMATION. The body is drawn as a cutout, and a second layer draws
 * textures/entity/<asset>_glow.png with the eyes render type. Both passes change their behaviour
 * when the creature is invisible.
 */
package com.valdeno.client.cinder;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.cinder.CinderCreatureEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Cinder creature renderer: opaque cutout body plus a separate *_glow emissive overlay. */
public final class CinderRenderer<R extends LivingEntityRenderState & GeoRenderState>
		extends GeoEntityRenderer<CinderCreatureEntity, R> {

	public CinderRenderer(EntityRendererProvider.Context context, String asset) {
		super(context, new GeoModel<>() {
			public Identifier getModelResource(GeoRenderState state) {
				return ValdenoMod.id(asset);
			}

			public Identifier getTextureResource(GeoRenderState state) {
				return ValdenoMod.id("textures/entity/" + asset + ".png");
			}

			@Override
			public Identifier getAnimationResource(CinderCreatureEntity entity) {
				return ValdenoMod.id(asset);
			}

			@Override
			public void addAdditionalStateData(CinderCreatureEntity entity, Object related, GeoRenderState state) {
				// The pose name travels through the render state because the model's resource and
				// animation methods receive only the state.
				state.addGeckolibData(CinderCreatureEntity.ANIMATION, entity.poseName());
			}
		});
		// Only the asset "cinder_guardian" gets the wider 0.8 shadow; every other asset gets 0.35.
		this.shadowRadius = asset.equals("cinder_guardian") ? 0.8F : 0.35F;
		this.withRenderLayer(glow(this, asset));
	}

	private static <R extends LivingEntityRenderState & GeoRenderState> AutoGlowingGeoLayer<CinderCreatureEntity, Void, R> glow(GeoRenderer<CinderCreatureEntity, Void, R> owner, String asset) {
		return new AutoGlowingGeoLayer<>(owner) {
			@Override
			protected Identifier getTextureResource(R state) {
				return ValdenoMod.id("textures/entity/" + asset + "_glow.png");
			}

			@Override
			protected RenderType getRenderType(R state) {
				// An invisible creature gets a null render type here instead of an eyes render
				// type for the glow texture.
				return state.isInvisible ? null : RenderTypes.eyes(getTextureResource(state));
			}
		};
	}

	@Override
	public RenderType getRenderType(R state, Identifier texture) {
		// Visible creatures use entityCutout, so fully transparent texels are cut out of an opaque
		// body; invisible ones keep the parent's choice.
		return state.isInvisible ? super.getRenderType(state, texture) : RenderTypes.entityCutout(texture);
	}

	/**
	 * Zero keeps a dying cinder creature upright instead of tipping it onto its side.
	 */
	protected float getDeathMaxRotation(GeoRenderState state) {
		return 0F;
	}
}
