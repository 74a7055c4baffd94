// Stand-in for Minecraft's net.minecraft.client.particle.ParticleProvider, written for Valdeno: only the members the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

/** Makes the particle of one type at a place; null makes none. */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                            RandomSource random);
}
