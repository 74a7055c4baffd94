/*
 * Checks that the fluid rendering registry holds a model for the still corruption fluid, and that
 * its still and flowing materials use the mod's mire and flow block textures.
 */
package com.valdeno.client.cinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.ValdenoMod;
import com.valdeno.world.CorruptionFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.renderer.block.FluidModel;

import org.junit.jupiter.api.Test;

class CorruptionVisualsTest {
    @Test
    void theMireIsDrawnWithItsStillAndFlowingSprites() {
        Launch.initialize(true);
        FluidModel.Unbaked model = FluidRenderingRegistry.get(CorruptionFluids.STILL);
        // Only the still fluid is looked up, so the flowing texture below comes from that same
        // model.
        assertEquals(ValdenoMod.id("block/corruption_mire"), model.stillMaterial().texture());
        assertEquals(ValdenoMod.id("block/corruption_flow"), model.flowingMaterial().texture());
    }
}
