// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

// What a biome selector sees of one biome.
public interface BiomeSelectionContext {
    ResourceKey<Biome> getBiomeKey();

    boolean hasTag(TagKey<Biome> tag);
}
