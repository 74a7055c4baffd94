// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** One texture on an atlas, known by its name. */
public record TextureAtlasSprite(Identifier contents) {
}
