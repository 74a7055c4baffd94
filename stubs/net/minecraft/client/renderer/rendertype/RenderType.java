// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How submitted geometry is drawn: the kind (cutout, translucent, eyes...) and its texture. */
public record RenderType(String name, Identifier texture) {
}
