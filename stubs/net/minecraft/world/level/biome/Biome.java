// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// Biomes are data in the game; the stand-in's keep only the features their data file names (its
// climate, colours and spawners are left to the game). What the mod adds to them (spawns, features)
// is kept by Fabric's BiomeModifications, and biome tags answer through the biome's registry holder.
public final class Biome {
    public static final Codec<Biome> DIRECT_CODEC = PlacedFeature.LIST_OF_LISTS_CODEC.fieldOf("features").codec()
            .xmap(features -> new Biome(new BiomeGenerationSettings(features)), biome -> biome.generationSettings.features());

    private final BiomeGenerationSettings generationSettings;

    public Biome(BiomeGenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }
}
