/*
 * Draws ecosystem creatures through EcosystemModel, and the constructor adds layers according to
 * the creature name. Stoneback and lichen tortoise get a clamped head-look layer, the rainwalker a
 * head layer that calls RainwalkerGaze, and the burrow deer a layer that toggles its burrow_dirt
 * bone. The lantern snail gets a glowing shell_glow bone layer, and every other name gets a
 * glowing eyes layer. The emissive passes change render color or light in the shared render state,
 * then restore it in a finally block. extractRenderState also adjusts snail scale and deer shadows
 * after the parent fills the state.
 */
package com.valdeno.client.ecosystem;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;
import com.valdeno.entity.ecosystem.EcosystemCreatureEntity;
import com.valdeno.entity.ecosystem.LanternSnailEntity;
import com.valdeno.entity.ecosystem.RainwalkerEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Adds the shared fullbright eye/mask layer to ecosystem creatures. */
public final class EcosystemRenderer<T extends EcosystemCreatureEntity, R extends LivingEntityRenderState & GeoRenderState>
		extends GeoEntityRenderer<T, R> {
	/**
	 * Written by the eye layer's addRenderData for burrow deer only, with the glow strength in the
	 * top byte and white RGB below it, and read back in submitRenderTask.
	 */
	private static final DataTicket<Integer> EYE_TINT = DataTicket.create(
			"valdeno:deer_emissive_tint", Integer.class);

	@Override
	public int getRenderColor(T entity, Void related, float partialTick) {
		// A rainwalker is tinted as a whole by its current climate's tint; all other creatures
		// keep the parent's color.
		return entity instanceof RainwalkerEntity walker
				? walker.getClimate().tint : super.getRenderColor(entity, related, partialTick);
	}

	@Override
	public void extractRenderState(T entity, R state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Runs after super so it overrides whatever scale the parent extracted while the snail is
		// in its shell.
		if (entity instanceof LanternSnailEntity snail && snail.isInShell()) {
			state.scale = 1F;
		}
		if (entity instanceof BurrowDeerEntity deer) {
			String pose = deer.getEcoPose();
			boolean buried = pose.equals("burrow_hide") || pose.equals("burrow_wait")
					|| pose.equals("comprobar_peligro") || pose.equals("emerge");
			// Both the radius and the shadow pieces that super already computed are cleared, so a
			// deer in any of the four burrow poses casts no shadow.
			if (buried) {
				state.shadowRadius = 0F;
				state.shadowPieces.clear();
			}
		}
	}

	public EcosystemRenderer(EntityRendererProvider.Context context, String name) {
		super(context, new EcosystemModel<>(name));
		// The rainwalker gets a 0.6 shadow; every other creature gets 0.35.
		this.shadowRadius = name.equals("rainwalker") ? 0.6F : 0.35F;
		if (name.equals("stoneback") || name.equals("lichen_tortoise")) {
			// In idle poses the head follows the look direction, clamped.
			this.withRenderLayer(new GeoRenderLayer<T, Void, R>(this) {
				public void preRender(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector nodeCollector) {
					String pose = renderPassInfo.getOrDefaultGeckolibData(EcosystemCreatureEntity.ANIMATION, "idle");
					// Dead creatures and non-idle poses keep the head exactly as animated.
					if (renderPassInfo.renderState().deathTime > 0F || !(pose.equals("idle") || pose.equals("rain_idle")))
						return;
					renderPassInfo.addBoneUpdater((info, bones) -> bones.ifPresent("head", head -> {
						// Pitch is clamped to -15..20 degrees and yaw to -25..25 before being
						// subtracted; for example, xRot 40 becomes 20 degrees, about 0.349
						// radians.
						head.setRotX(head.getRotX()
								- Mth.clamp(info.renderState().xRot, -15F, 20F) * Mth.DEG_TO_RAD);
						head.setRotY(head.getRotY()
								- Mth.clamp(info.renderState().yRot, -25F, 25F) * Mth.DEG_TO_RAD);
					}));
				}
			});
		}
		if (name.equals("rainwalker")) {
			// In idle and observe poses the head follows the look direction via RainwalkerGaze.
			this.withRenderLayer(new GeoRenderLayer<T, Void, R>(this) {
				public void preRender(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector nodeCollector) {
					String pose = renderPassInfo.getOrDefaultGeckolibData(EcosystemCreatureEntity.ANIMATION, "idle");
					if (renderPassInfo.renderState().deathTime > 0F
							|| !(pose.equals("idle") || pose.equals("rain_idle") || pose.equals("observe")))
						return;
					// The same gate as above, with "observe" added, and the head snapshot is
					// handed to RainwalkerGaze with the raw pitch and yaw.
					renderPassInfo.addBoneUpdater((info, bones) -> bones.ifPresent("head",
							snapshot -> RainwalkerGaze.apply(snapshot, info.renderState().xRot, info.renderState().yRot)));
				}
			});
		}
		if (name.equals("burrow_deer")) {
			// The burrow_dirt bone is only shown during the burrow poses.
			this.withRenderLayer(new GeoRenderLayer<T, Void, R>(this) {
				public void preRender(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector nodeCollector) {
					String pose = renderPassInfo.getOrDefaultGeckolibData(EcosystemCreatureEntity.ANIMATION, "idle");
					// The pose is read once per pass and captured by the updater, which hides
					// burrow_dirt whenever the pose is not one of the four burrow poses.
					boolean active = pose.equals("burrow_hide") || pose.equals("burrow_wait")
							|| pose.equals("comprobar_peligro") || pose.equals("emerge");
					renderPassInfo.addBoneUpdater((info, bones) -> bones.ifPresent("burrow_dirt",
							snapshot -> snapshot.skipRender(!active)));
				}
			});
		}
		if (name.equals("lantern_snail")) {
			// Only the shell_glow bone is redrawn, using the snail's base texture.
			this.withRenderLayer(new CustomBoneTextureGeoLayer<T, Void, R>(this, "shell_glow",
					ValdenoMod.id("textures/entity/lantern_snail.png")) {
				@Override
				protected RenderType getRenderType(R state, Identifier texture) {
					if (state.isInvisible)
						return state.appearsGlowing() ? RenderTypes.outline(texture) : null;
					return RenderTypes.eyes(texture);
				}

				@Override
				protected void renderBone(RenderPassInfo<R> renderPassInfo, GeoBone bone,
						SubmitNodeCollector nodeCollector) {
					int light = renderPassInfo.packedLight();
					int color = renderPassInfo.renderColor();
					float brightness = renderPassInfo.getOrDefaultGeckolibData(
							EcosystemCreatureEntity.BRIGHTNESS, 0.55F);
					// The default brightness 0.55 gives round(140.25) = 140, so the bone is tinted
					// opaque grey 0xFF8C8C8C under full-bright light.
					int channel = Math.round(255F * brightness);
					// Full-bright packed light
					renderPassInfo.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, 15728880);
					renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR,
							0xFF000000 | channel << 16 | channel << 8 | channel);
					// The finally block puts the original light and color back even if drawing
					// throws, so later bones and layers do not inherit the glow values.
					try {
						super.renderBone(renderPassInfo, bone, nodeCollector);
					} finally {
						renderPassInfo.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, light);
						renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR, color);
					}
				}
			});
		} else {
			Identifier eyeTexture = ValdenoMod.id("textures/entity/" + name + "_eyes.png");
			this.withRenderLayer(new AutoGlowingGeoLayer<T, Void, R>(this) {
				@Override
				protected Identifier getTextureResource(R state) {
					// Only the three jade-eyed creatures switch to *_eyes_blink.png, and only
					// while EcosystemModel has set EYE_BLINK.
					return (name.equals("stoneback") || name.equals("lichen_tortoise") || name.equals("rainwalker"))
							&& state.getOrDefaultGeckolibData(EcosystemModel.EYE_BLINK, false)
							? ValdenoMod.id("textures/entity/" + name + "_eyes_blink.png") : eyeTexture;
				}

				@Override
				protected boolean shouldAddZOffset(R state) {
					return true;
				}

				@Override
				public void addRenderData(T entity, Void relatedData, R renderState, float partialTick) {
					if (name.equals("burrow_deer")) {
						long time = entity.level().getOverworldClockTime();
						// The deer's glow comes from the overworld clock, the brightest local raw
						// light at its block, its pose and the configured strength.
						float glow = DeerEyeGlow.intensity(time,
								entity.level().getMaxLocalRawBrightness(entity.blockPosition()),
								entity.getEcoPose(), ConfigManager.get().visuals.deerEyeGlowStrength);
						// For example, a glow of 0.5 gives round(127.5) = 128, stored as
						// 0x80FFFFFF; the 0xFF mask keeps the value inside the top byte.
						renderState.addGeckolibData(EYE_TINT,
								(Math.round(255F * glow) & 0xFF) << 24 | 0x00FFFFFF);
					}
				}

				@Override
				protected RenderType getRenderType(R state) {
					// With deerEmissiveEyes off, a deer gets no eye render type at all.
					return name.equals("burrow_deer") && !ConfigManager.get().visuals.deerEmissiveEyes
							? null : eyeRenderType(state, getTextureResource(state));
				}

				@Override
				protected int getBrightness(R state) {
					// Full-bright packed light
					return 15728880;
				}

				@Override
				public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector nodeCollector) {
					int color = renderPassInfo.renderColor();
					// A deer's stored top byte is turned back into a 0–1 brightness (the default's
					// top byte gives 153/255 = 0.6), while other creatures use BRIGHTNESS with a
					// default of 0.55.
					int tint = name.equals("burrow_deer")
							? emissiveTint((renderPassInfo.getOrDefaultGeckolibData(
									EYE_TINT, 0x99FFFFFF) >>> 24) / 255.0F)
							: emissiveTint(renderPassInfo.getOrDefaultGeckolibData(
									EcosystemCreatureEntity.BRIGHTNESS, 0.55F));
					renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR, tint);
					try {
						super.submitRenderTask(renderPassInfo, nodeCollector);
					} finally {
						// Restores the body's color so that later passes are not drawn with the
						// eye tint.
						renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR, color);
					}
				}
			});
		}
	}

	/**
	 * Clamps first, so -0.2 gives 0xFF000000 and 1.0 gives 0xFFFFFFFF; alpha is always opaque and
	 * the channel is copied into red, green and blue.
	 */
	static int emissiveTint(float brightness) {
		int channel = Math.round(255F * Mth.clamp(brightness, 0F, 1F));
		return 0xFF000000 | channel << 16 | channel << 8 | channel;
	}

	/**
	 * An invisible creature draws only an outline when it appears glowing, and nothing otherwise.
	 */
	static RenderType eyeRenderType(LivingEntityRenderState state, Identifier texture) {
		return state.isInvisible
				? state.appearsGlowing() ? RenderTypes.outline(texture) : null
				: RenderTypes.eyes(texture);
	}

	// Creatures do not tip over onto their side when they die.
	protected float getDeathMaxRotation(GeoRenderState state) {
		return 0F;
	}
}
