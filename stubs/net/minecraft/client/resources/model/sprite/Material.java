// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material, written for Valdeno: only the members the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** A sprite by its texture name. */
public record Material(Identifier texture) {
}
