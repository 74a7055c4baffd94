// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeGenerationSettings, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// The features a biome places: one set of placed features per generation step, in step order.
public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
}
