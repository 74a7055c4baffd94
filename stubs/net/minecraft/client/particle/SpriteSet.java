// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet, written for Valdeno: only the members the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprites a particle type can show, in order. */
public interface SpriteSet {
    /** The sprite for an age out of a lifetime, spread evenly over the set. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite first();
}
