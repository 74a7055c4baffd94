// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType, written for Valdeno: only the members the mod calls.
package net.minecraft.core.particles;

/** A particle type with no options: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
