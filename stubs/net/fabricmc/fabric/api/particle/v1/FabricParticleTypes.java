// Stand-in for Fabric API's net.fabricmc.fabric.api.particle.v1.FabricParticleTypes, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.core.particles.SimpleParticleType;

public final class FabricParticleTypes {
    private FabricParticleTypes() {
    }

    public static SimpleParticleType simple(boolean alwaysSpawn) {
        return new Simple(alwaysSpawn);
    }

    // SimpleParticleType's constructor is protected, as in the game.
    private static final class Simple extends SimpleParticleType {
        Simple(boolean alwaysSpawn) {
            super(alwaysSpawn);
        }
    }
}
