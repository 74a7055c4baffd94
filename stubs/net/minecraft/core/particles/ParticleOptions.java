// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, written for Valdeno: only the members the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
