/*
 * Binds the corruption fluid's still and flowing variants to one unbaked fluid model:
 * corruption_mire for the still sprite, corruption_flow for the flowing sprite, no overlay sprite,
 * and a tint of -1 for every state, which sets all ARGB bits and so leaves the sprites untinted.
 */
package com.valdeno.client.cinder;

import com.valdeno.ValdenoMod;
import com.valdeno.world.CorruptionFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;

/** Registers the still and flowing sprites of the corruption fluid. */
public final class CorruptionVisuals {
	public static void initialize() {
		FluidRenderingRegistry.register(CorruptionFluids.STILL, CorruptionFluids.FLOWING, new FluidModel.Unbaked(
				new Material(ValdenoMod.id("block/corruption_mire")),
				new Material(ValdenoMod.id("block/corruption_flow")),
				null,
				state -> -1));
	}

	private CorruptionVisuals() {
	}
}
