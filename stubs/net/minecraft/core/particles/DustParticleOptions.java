// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions, written for Valdeno: only the members the mod calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    public static final DustParticleOptions REDSTONE = new DustParticleOptions(0xFF0000, 1.0F);

    public DustParticleOptions(int color, float scale) {
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
