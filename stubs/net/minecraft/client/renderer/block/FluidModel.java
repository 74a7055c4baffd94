// Stand-in for Minecraft's net.minecraft.client.renderer.block.FluidModel, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

/** How a fluid is drawn. */
public final class FluidModel {
    private FluidModel() {
    }

    /** The still, flowing and (optional) overlay sprites and the tint, before the atlas is built. */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, Material overlayMaterial, BlockTintSource tintSource) {
    }
}
