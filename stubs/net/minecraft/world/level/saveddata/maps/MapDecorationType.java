// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapDecorationType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

// A kind of map marker, named by the sprite the client draws for it.
public record MapDecorationType(Identifier assetId) {
}
