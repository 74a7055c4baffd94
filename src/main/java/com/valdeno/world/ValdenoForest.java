/*
 * Adds two placed features, rooted dirt patches and moss pockets, to the vanilla forest and birch
 * forest biomes during the vegetal decoration step. It goes through Fabric's biome modification
 * API. The features are named only by resource keys under this mod's namespace, so their
 * definitions are resolved from those ids.
 */
package com.valdeno.world;

import com.valdeno.ValdenoMod;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ValdenoForest {
    public static final ResourceKey<Biome> DORMANT_ROOTS_FOREST = ResourceKey.create(Registries.BIOME, ValdenoMod.id("dormant_roots_forest"));

    private static final ResourceKey<PlacedFeature> ROOTED_DIRT = ResourceKey.create(
            Registries.PLACED_FEATURE, ValdenoMod.id("rooted_dirt_patches"));
    private static final ResourceKey<PlacedFeature> MOSS_POCKETS = ResourceKey.create(
            Registries.PLACED_FEATURE, ValdenoMod.id("moss_pockets"));

    private ValdenoForest() {
    }

    public static void initialize() {
        // Matches only these two vanilla biome keys. Other forest variants get neither feature.
        Predicate<BiomeSelectionContext> forest = BiomeSelectors.includeByKey(
                Biomes.FOREST, Biomes.BIRCH_FOREST);
        // Both features use the same selector and generation step.
        BiomeModifications.addFeature(forest,
                GenerationStep.Decoration.VEGETAL_DECORATION, ROOTED_DIRT);
        BiomeModifications.addFeature(forest,
                GenerationStep.Decoration.VEGETAL_DECORATION, MOSS_POCKETS);
    }
}
