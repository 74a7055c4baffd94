// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

// A configured feature and where to place it. The stand-in runs no world generation, so it reads
// only the feature and leaves the placement modifiers to the game.
public record PlacedFeature(Holder<ConfiguredFeature> feature) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = ConfiguredFeature.CODEC.fieldOf("feature").codec()
            .xmap(PlacedFeature::new, PlacedFeature::feature);
    public static final Codec<Holder<PlacedFeature>> CODEC = RegistryFileCodec.create(Registries.PLACED_FEATURE, DIRECT_CODEC);
    // A biome's features: a list of placed features for each generation step.
    public static final Codec<List<HolderSet<PlacedFeature>>> LIST_OF_LISTS_CODEC = CODEC.listOf()
            .<HolderSet<PlacedFeature>>xmap(HolderSet.Direct::new, set -> set.stream().toList()).listOf();
}
