/*
 * Sets up spawning for the Tocon entity types when initialize runs. Biome spawn entries are added
 * through Fabric biome modifications, and ground-placement predicates through SpawnPlacements.
 * Village-type Tocon spawn in forest biomes, wanderers across most land biomes, and corrupted ones
 * in dark forests. Every placement rule refuses Cinderwood.
 */
package com.valdeno.world;

import com.valdeno.entity.tocon.ToconRegistration;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ValdenoSpawns {
    private ValdenoSpawns() {}

    public static void initialize() {
        // This biome key is built from an identifier rather than taken from the Biomes constants.
        ResourceKey<Biome> dappled = ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("minecraft", "dappled_forest"));
        var humanForest = BiomeSelectors.includeByKey(
                Biomes.FOREST, Biomes.FLOWER_FOREST, Biomes.BIRCH_FOREST,
                Biomes.OLD_GROWTH_BIRCH_FOREST, Biomes.DARK_FOREST, dappled);
        for (EntityType<?> tocon : new EntityType<?>[]{
                ToconRegistration.RESIDENT, ToconRegistration.ARTISAN,
                ToconRegistration.ELDER, ToconRegistration.GUARD}) {
            registerToconGround(tocon, false);
            // Residents spawn with weight 6 in groups of one to three; artisans, elders and guards
            // with weight 2, one at a time.
            BiomeModifications.addSpawn(humanForest, MobCategory.CREATURE, tocon,
                    tocon == ToconRegistration.RESIDENT ? 6 : 2,
                    1, tocon == ToconRegistration.RESIDENT ? 3 : 1);
        }
        // Foragers and Scouts spawn across the land overworld, except Cinderwood.
        var wilderness = BiomeSelectors.foundInOverworld().and(context ->
                !context.getBiomeKey().equals(Cinderwood.BIOME)
                        && !context.hasTag(BiomeTags.IS_OCEAN)
                        && !context.hasTag(BiomeTags.IS_RIVER));
        registerWanderingTocon(ToconRegistration.FORAGER);
        registerWanderingTocon(ToconRegistration.SCOUT);
        // Foragers get weight 5 and scouts weight 4, both in groups of one or two.
        BiomeModifications.addSpawn(wilderness, MobCategory.CREATURE, ToconRegistration.FORAGER, 5, 1, 2);
        BiomeModifications.addSpawn(wilderness, MobCategory.CREATURE, ToconRegistration.SCOUT, 4, 1, 2);

        // BASE gets a placement rule here but no biome spawn entry.
        registerToconGround(ToconRegistration.BASE, false);
        registerToconGround(ToconRegistration.CORRUPTED, true);
        // Corrupted Tocon join the monster category in dark forests with weight 4, and their
        // placement rule only lets them spawn in light 7 or lower.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.DARK_FOREST),
                MobCategory.MONSTER, ToconRegistration.CORRUPTED, 4, 1, 2);
    }

    // Wanderers need sturdy, dry, well-lit ground outside Cinderwood.
    private static void registerWanderingTocon(EntityType type) {
        // Spawn heights come from the heightmap that ignores leaves. The block below must have a
        // sturdy top face, the spawn cell must hold no fluid, and the brightest local light must
        // be at least 8.
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entity, level, reason, pos, random) ->
                        !level.getBiome(pos).is(Cinderwood.BIOME)
                                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                                && level.getFluidState(pos).isEmpty()
                                && level.getMaxLocalRawBrightness(pos) >= 8);
    }

    /**
     * Needs a dirt-tagged block below and no Cinderwood. The corrupted flag flips the light test,
     * so light 8 to 15 serves normal Tocon and 0 to 7 serves corrupted ones, with no overlap.
     */
    private static void registerToconGround(EntityType type, boolean corrupted) {
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entity, level, reason, pos, random) ->
                        !level.getBiome(pos).is(Cinderwood.BIOME)
                                && level.getBlockState(pos.below()).is(BlockTags.DIRT)
                                && (corrupted
                                ? level.getMaxLocalRawBrightness(pos) <= 7
                                : level.getMaxLocalRawBrightness(pos) >= 8));
    }
}
