/*
 * Creates five creature entity types in static fields when the class loads, each with a size,
 * tracking range and update interval. initialize() then registers default attributes and ground
 * spawn placement rules. It also adds biome spawn entries whose weights come from the ecosystem
 * config, and a weight of zero or less skips only the biome entry. The rainwalker uses the MISC
 * category, and its spawning is handed to RainwalkerSpawning.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.ValdenoMod;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.core.config.ValdenoConfig;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class EcosystemRegistration {
    /**
     * Biome key in the minecraft namespace. It is used only for the separate dappled deer and
     * snail spawn weights.
     */
    private static final ResourceKey<Biome> DAPPLED_FOREST = ResourceKey.create(
            Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", "dappled_forest"));

    public static final EntityType<LanternSnailEntity> LANTERN_SNAIL =
            register("lantern_snail", LanternSnailEntity::new, 0.9F, 0.85F, MobCategory.CREATURE);
    public static final EntityType<BurrowDeerEntity> BURROW_DEER =
            register("burrow_deer", BurrowDeerEntity::new, 0.7F, 1.4F, MobCategory.CREATURE);
    public static final EntityType<RainwalkerEntity> RAINWALKER =
            register("rainwalker", RainwalkerEntity::new, 0.9F, 3.9F, MobCategory.MISC);
    public static final EntityType<LichenTortoiseEntity> LICHEN_TORTOISE =
            register("lichen_tortoise", LichenTortoiseEntity::new, 1.12F, 0.98F, MobCategory.CREATURE);
    public static final EntityType<StonebackEntity> STONEBACK =
            register("stoneback", StonebackEntity::new, 1.55F, 1.45F, MobCategory.CREATURE);

    private static <T extends EcosystemCreatureEntity> EntityType<T> register(
            String path, EntityType.EntityFactory<T> factory, float width, float height, MobCategory category) {
        // Clients track these entities within 10 chunks and receive updates every 3 ticks.
        EntityType.Builder<T> builder = EntityType.Builder.of(factory, category).sized(width, height)
                .clientTrackingRange(10).updateInterval(3);
        // Only these two types override the default eye height.
        if (path.equals("rainwalker")) builder.eyeHeight(3.2F);
        if (path.equals("lantern_snail")) builder.eyeHeight(0.45F);
        // The same id serves as the registry name and the resource key passed to build.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ValdenoMod.id(path),
                builder.build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id(path))));
    }

    private EcosystemRegistration() {}

    public static void initialize() {
        // Spawn weights are read from the config when initialize runs.
        ValdenoConfig.Ecosystem config = ConfigManager.get().ecosystem;
        FabricDefaultAttributeRegistry.register(LANTERN_SNAIL, LanternSnailEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(BURROW_DEER, BurrowDeerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(RAINWALKER, RainwalkerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(LICHEN_TORTOISE, LichenTortoiseEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(STONEBACK, StonebackEntity.createAttributes());
        registerNewWoodlandCreatures();
        RainwalkerSpawning.initialize();
        // Deer spawn only on a block in BurrowDeerEntity.BURROWABLE, with raw brightness above 7.
        SpawnPlacements.register(BURROW_DEER, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getBlockState(pos.below()).is(BurrowDeerEntity.BURROWABLE)
                        && level.getMaxLocalRawBrightness(pos) > 7);
        int deerWeight = config.deerSpawnWeight;
        // Groups of 3 to 5 in forests, taigas and meadows. The placement rule above applies even
        // when this is skipped.
        if (deerWeight > 0) {
            BiomeModifications.addSpawn(
                    BiomeSelectors.includeByKey(Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST,
                            Biomes.TAIGA, Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.FLOWER_FOREST, Biomes.MEADOW),
                    MobCategory.CREATURE, BURROW_DEER, deerWeight, 3, 5);
        }
        if (config.dappledDeerSpawnWeight > 0) {
            BiomeModifications.addSpawn(BiomeSelectors.includeByKey(DAPPLED_FOREST),
                    MobCategory.CREATURE, BURROW_DEER, config.dappledDeerSpawnWeight, 3, 5);
        }

        // The snail placement test is delegated to MobSpawnRules.snail.
        SpawnPlacements.register(LANTERN_SNAIL, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) ->
                        MobSpawnRules.snail(level, pos));
        int snailWeight = config.snailSpawnWeight;
        if (snailWeight > 0) {
            BiomeModifications.addSpawn(
                    BiomeSelectors.includeByKey(Biomes.FOREST, Biomes.DARK_FOREST, Biomes.BIRCH_FOREST,
                            Biomes.OLD_GROWTH_BIRCH_FOREST, Biomes.FLOWER_FOREST, Biomes.SWAMP,
                            Biomes.MANGROVE_SWAMP, Biomes.LUSH_CAVES),
                    MobCategory.CREATURE, LANTERN_SNAIL, snailWeight, 1, 2);
        }
        if (config.dappledSnailSpawnWeight > 0) {
            BiomeModifications.addSpawn(BiomeSelectors.includeByKey(DAPPLED_FOREST),
                    MobCategory.CREATURE, LANTERN_SNAIL, config.dappledSnailSpawnWeight, 1, 3);
        }
    }

    private static void registerNewWoodlandCreatures() {
        // Tortoises need wet ground (moss, mossy cobblestone or mud) or rain at the spawn block.
        // Then the ground must be wet or dirt-like, the spawn block free of fluid, and brightness
        // at least 5. For example, grass in dry weather fails, and grass in rain at brightness 6
        // passes.
        SpawnPlacements.register(LICHEN_TORTOISE, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> {
                    BlockState ground = level.getBlockState(pos.below());
                    boolean wetGround = ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.MOSSY_COBBLESTONE)
                            || ground.is(Blocks.MUD);
                    if (!wetGround && !level.getLevel().isRainingAt(pos)) return false;
                    return (wetGround || ground.is(BlockTags.DIRT) || ground.is(Blocks.GRASS_BLOCK)
                            || ground.is(Blocks.PODZOL) || ground.is(Blocks.MYCELIUM))
                            && level.getFluidState(pos).isEmpty() && level.getMaxLocalRawBrightness(pos) >= 5;
                });
        int tortoiseWeight = ConfigManager.get().ecosystem.lichenTortoiseSpawnWeight;
        if (tortoiseWeight > 0) {
            BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.FOREST, Biomes.DARK_FOREST,
                            Biomes.SWAMP, Biomes.LUSH_CAVES, Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.OLD_GROWTH_BIRCH_FOREST),
                    MobCategory.CREATURE, LICHEN_TORTOISE, tortoiseWeight, 1, 2);
        }

        // Stonebacks pass only 1 in 10 placement checks, on stone, mossy cobblestone or mossy
        // stone bricks with no fluid in the spawn block, and then spawn alone.
        SpawnPlacements.register(STONEBACK, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> {
                    BlockState ground = level.getBlockState(pos.below());
                    return random.nextInt(10) == 0
                            && (ground.is(Blocks.MOSSY_COBBLESTONE) || ground.is(Blocks.MOSSY_STONE_BRICKS)
                            || ground.is(Blocks.STONE)) && level.getFluidState(pos).isEmpty();
                });
        int stonebackWeight = ConfigManager.get().ecosystem.stonebackSpawnWeight;
        if (stonebackWeight > 0) {
            BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.OLD_GROWTH_PINE_TAIGA,
                            Biomes.OLD_GROWTH_SPRUCE_TAIGA, Biomes.STONY_PEAKS, Biomes.JUNGLE,
                            Biomes.LUSH_CAVES),
                    MobCategory.CREATURE, STONEBACK, stonebackWeight, 1, 1);
        }

    }
}
