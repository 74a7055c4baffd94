// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle, written for Valdeno: only the members the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing quad: its sprite, size, colour, alpha and roll. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.2F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected abstract Layer getLayer();

    public void setSprite(TextureAtlasSprite sprite) {
    }

    /** The sprite for the particle's age, from the first frame at birth to the last at the end of its life. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    public void setColor(float red, float green, float blue) {
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Which pass draws the quads. */
    public enum Layer {
        TRANSLUCENT
    }
}
