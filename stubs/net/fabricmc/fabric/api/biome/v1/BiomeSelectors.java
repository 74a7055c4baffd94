// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectors, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;

public final class BiomeSelectors {
    private BiomeSelectors() {}

    // The stand-in has no overworld biome source to ask, so a biome counts as found in the
    // overworld when it is in the #minecraft:is_overworld tag.
    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        return context -> context.hasTag(BiomeTags.IS_OVERWORLD);
    }

    @SafeVarargs
    public static Predicate<BiomeSelectionContext> includeByKey(ResourceKey<Biome>... keys) {
        Set<ResourceKey<Biome>> included = Set.of(keys);
        return context -> included.contains(context.getBiomeKey());
    }
}
