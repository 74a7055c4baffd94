package com.valdeno.client.ecosystem;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.ecosystem.EcosystemCreatureEntity;
import com.valdeno.entity.ecosystem.LichenTortoiseEntity;

import net.minecraft.resources.Identifier;

/**
 * Geo model wiring for ecosystem mobs: model and animation share the creature's id, the
 * lantern snail renders its retracted-shell model while its animation is {@code shell_hidden},
 * and jade-eyed creatures switch to blink textures while their eyes are closed.
 */
public final class EcosystemModel<T extends EcosystemCreatureEntity> extends GeoModel<T> {
	/** Whether the creature's eyes are closed this frame. */
	public static final DataTicket<Boolean> EYE_BLINK = DataTicket.create(
			"valdeno:jade_eye_blink", Boolean.class);

	private final Identifier asset;
	private final Identifier texture;
	private final Identifier readyTexture;
	private final Identifier blinkTexture;
	private final Identifier readyBlinkTexture;
	private final boolean livingJadeEyes;

	private static final Identifier SNAIL_HIDDEN = ValdenoMod.id("lantern_snail_hidden");

	public EcosystemModel(String name) {
		this.asset = ValdenoMod.id(name);
		this.livingJadeEyes = name.equals("stoneback") || name.equals("lichen_tortoise")
				|| name.equals("rainwalker");
		this.texture = ValdenoMod.id("textures/entity/" + name + ".png");
		this.blinkTexture = livingJadeEyes
				? ValdenoMod.id("textures/entity/" + name + "_blink.png") : texture;
		// Only the lichen tortoise has ready textures. Other creatures fall back to the base and
		// blink textures, so getTextureResource never needs to check the name.
		this.readyTexture = name.equals("lichen_tortoise")
				? ValdenoMod.id("textures/entity/lichen_tortoise_ready.png") : texture;
		this.readyBlinkTexture = name.equals("lichen_tortoise")
				? ValdenoMod.id("textures/entity/lichen_tortoise_ready_blink.png")
				: blinkTexture;
	}

	public Identifier getModelResource(GeoRenderState state) {
		// A missing animation counts as "idle". Any creature whose animation is exactly
		// shell_hidden gets the lantern snail's hidden model.
		return "shell_hidden".equals(state.getOrDefaultGeckolibData(
				EcosystemCreatureEntity.ANIMATION, "idle")) ? SNAIL_HIDDEN : asset;
	}

	public Identifier getTextureResource(GeoRenderState state) {
		// The blink check comes first, so a ready tortoise with closed eyes uses the ready_blink
		// texture.
		if (livingJadeEyes && state.getOrDefaultGeckolibData(EYE_BLINK, false)) {
			return state.getOrDefaultGeckolibData(EcosystemCreatureEntity.LICHEN_READY, false)
					? readyBlinkTexture : blinkTexture;
		}
		return state.getOrDefaultGeckolibData(EcosystemCreatureEntity.LICHEN_READY, false)
				? readyTexture : texture;
	}

	@Override
	public Identifier getAnimationResource(T entity) {
		return asset;
	}

	@Override
	public void addAdditionalStateData(T creature, Object related, GeoRenderState state) {
		if (livingJadeEyes) {
			// Blink for 3 of every 160 ticks, staggered by entity id so a herd does not
			// sync; the eyes stay closed while resting.
			int phase = Math.floorMod(creature.tickCount + creature.getId() * 37, 160);
			// A dead creature is never marked as blinking. For example, tickCount 100 and id 2
			// give phase 14, so the eyes are open unless resting.
			state.addGeckolibData(EYE_BLINK, creature.isAlive()
					&& (phase < 3 || creature.getEcoPose().equals("rest")));
		}
		state.addGeckolibData(EcosystemCreatureEntity.ANIMATION, creature.animationName());
		state.addGeckolibData(EcosystemCreatureEntity.BRIGHTNESS,
				creature.getEcoBrightness());
		// Only tortoises set LICHEN_READY. Every other creature reads the default false and keeps
		// its base textures.
		if (creature instanceof LichenTortoiseEntity tortoise) {
			state.addGeckolibData(EcosystemCreatureEntity.LICHEN_READY, tortoise.hasLichenPatch());
		}
	}
}
