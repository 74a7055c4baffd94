/*
 * Registers ten particle types under the mod's namespace when the class first loads. Each of wind,
 * jade, leaf, dust and ceremonial has a plain and a mesh variant.
 */
package com.valdeno.entity.wind;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class WindVfxParticles {
    /**
     * Each field registers its type when it is initialized, so the type exists as soon as the
     * class loads.
     */
    public static final SimpleParticleType WIND = register("wind_vfx_wind");
    public static final SimpleParticleType JADE = register("wind_vfx_jade");
    public static final SimpleParticleType LEAF = register("wind_vfx_leaf");
    public static final SimpleParticleType DUST = register("wind_vfx_dust");
    public static final SimpleParticleType CEREMONIAL = register("wind_vfx_ceremonial");
    public static final SimpleParticleType MESH_WIND = register("wind_vfx_mesh_wind");
    public static final SimpleParticleType MESH_JADE = register("wind_vfx_mesh_jade");
    public static final SimpleParticleType MESH_LEAF = register("wind_vfx_mesh_leaf");
    public static final SimpleParticleType MESH_DUST = register("wind_vfx_mesh_dust");
    public static final SimpleParticleType MESH_CEREMONIAL = register("wind_vfx_mesh_ceremonial");

    /**
     * Passing false leaves the particle subject to the client's particle settings and distance
     * culling instead of forcing it to show.
     */
    private static SimpleParticleType register(String path) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ValdenoMod.id(path), FabricParticleTypes.simple(false)); }
    /**
     * The body is empty; calling it only forces the class to load, which runs the static
     * registrations above.
     */
    public static void initialize() {}
    private WindVfxParticles() {}
}
