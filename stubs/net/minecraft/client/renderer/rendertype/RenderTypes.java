// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The render types of entity textures, by kind. */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** Full-bright, drawn over the body: glowing eyes and masks. */
    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    /** The glowing outline seen through walls. */
    public static RenderType outline(Identifier texture) {
        return new RenderType("outline", texture);
    }
}
