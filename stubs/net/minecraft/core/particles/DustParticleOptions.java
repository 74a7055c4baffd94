// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions, written for Valdeno: only the members the mod calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    public static final DustParticleOptions REDSTONE = new DustParticleOptions(0xFF0000, 1.0F);

    private final int color;
    private final float scale;

    /** {@code color} as 0xRRGGBB; the scale is clamped to 0.01..4 as in the game. */
    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = Math.clamp(scale, 0.01F, 4.0F);
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    public int getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }
}
