/*
 * Registers six simple particle types under the mod namespace when the class loads. initialize has
 * no body; calling it only forces the class to load, so the static fields register at that point.
 */
package com.valdeno.entity.tide;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class TideVfxParticles {
    public static final SimpleParticleType WATER_DEEP = register("tide_vfx_mesh_water_deep");
    public static final SimpleParticleType WATER_FLOW = register("tide_vfx_mesh_water_flow");
    public static final SimpleParticleType WATER_CREST = register("tide_vfx_mesh_water_crest");
    public static final SimpleParticleType FOAM = register("tide_vfx_mesh_foam");
    public static final SimpleParticleType JADE = register("tide_vfx_mesh_jade_facets");
    public static final SimpleParticleType GLYPH = register("tide_vfx_mesh_ceremonial_glyph");
    private TideVfxParticles() { }
    /**
     * Each type is built with FabricParticleTypes.simple(false) and registered under the mod id
     * for the given name.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ValdenoMod.id(name), FabricParticleTypes.simple(false));
    }
    public static void initialize() { }
}
