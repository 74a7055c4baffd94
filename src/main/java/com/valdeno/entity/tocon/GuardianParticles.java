/*
 * Creates and registers twelve simple particle types under the mod's namespace as static fields.
 * Registration happens when the class is first initialized. The empty initialize method lets mod
 * setup force that at a chosen point.
 */
package com.valdeno.entity.tocon;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class GuardianParticles {
    public static final SimpleParticleType ROOT_SIGIL = register("root_sigil");
    public static final SimpleParticleType OAK_SPLINTER = register("oak_splinter");
    public static final SimpleParticleType LEAF_WISP = register("leaf_wisp");
    public static final SimpleParticleType CINDER_ASH = register("cinder_ash");
    public static final SimpleParticleType CORRUPT_WISP = register("corrupt_wisp");
    public static final SimpleParticleType MIRE_BUBBLE = register("mire_bubble");
    public static final SimpleParticleType HAUNTING_SOUL = register("haunting_soul");
    public static final SimpleParticleType HAUNTING_HAND = register("haunting_hand");
    public static final SimpleParticleType WOODLAND_BIRD = register("woodland_bird");
    public static final SimpleParticleType WOODLAND_RAINBOW = register("woodland_rainbow");
    public static final SimpleParticleType RESIN_MOTE = register("resin_mote");
    public static final SimpleParticleType ROOT_THREAD = register("root_thread");

    /**
     * The false argument leaves Fabric's always-spawn flag unset for every type registered here.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ValdenoMod.id(name),
                FabricParticleTypes.simple(false));
    }

    /**
     * The body is empty on purpose: calling it loads the class, which runs every register call
     * above it.
     */
    public static void initialize() {
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private GuardianParticles() {
    }
}
