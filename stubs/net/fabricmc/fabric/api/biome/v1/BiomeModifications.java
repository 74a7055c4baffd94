// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeModifications, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// Fabric applies these additions to every registered biome its selector accepts when a server
// starts. The stand-in keeps them in order and answers, for one biome, what that biome ends up
// with: spawns() and features() select at the time they are asked, so biomes registered later
// are covered too, and an unregistered biome gets nothing, like in the game.
public final class BiomeModifications {
    private static final List<SpawnAddition> SPAWNS = new ArrayList<>();
    private static final List<FeatureAddition> FEATURES = new ArrayList<>();

    private BiomeModifications() {}

    public static synchronized void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category,
                                             EntityType<?> type, int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnAddition(selector, new Spawn(category, type, weight, minGroupSize, maxGroupSize)));
    }

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                                               ResourceKey<PlacedFeature> feature) {
        FEATURES.add(new FeatureAddition(selector, step, feature));
    }

    // The spawns added to the biome for that category, in the order they were added.
    public static synchronized List<Spawn> spawns(ResourceKey<Biome> biome, MobCategory category) {
        List<Spawn> result = new ArrayList<>();
        context(biome).ifPresent(context -> {
            for (SpawnAddition addition : SPAWNS) {
                if (addition.spawn().category() == category && addition.selector().test(context)) {
                    result.add(addition.spawn());
                }
            }
        });
        return result;
    }

    private static Optional<BiomeSelectionContext> context(ResourceKey<Biome> biome) {
        return new RegistryAccess().<Biome>lookupOrThrow(Registries.BIOME).get(biome)
                .map(holder -> new BiomeSelectionContext() {
                    @Override
                    public ResourceKey<Biome> getBiomeKey() {
                        return biome;
                    }

                    @Override
                    public boolean hasTag(TagKey<Biome> tag) {
                        return holder.is(tag);
                    }
                });
    }

    public record Spawn(MobCategory category, EntityType<?> type, int weight, int minCount, int maxCount) {
    }

    private record SpawnAddition(Predicate<BiomeSelectionContext> selector, Spawn spawn) {
    }

    private record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                                   ResourceKey<PlacedFeature> feature) {
    }
}
