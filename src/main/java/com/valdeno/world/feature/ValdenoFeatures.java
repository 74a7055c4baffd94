/*
 * Registers the mod's structure piece type, both structure types and three feature types in the
 * built-in registries as this class's static fields initialize. Calling initialize only forces the
 * class to load, which runs those registrations and the static block in textual order.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.MapCodec;
import com.valdeno.ValdenoMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class ValdenoFeatures {
    /**
     * The cast selects the ContextlessType form, so SanctuaryOutskirtsPiece's constructor is used
     * to reload saved pieces.
     */
    public static final StructurePieceType SANCTUARY_OUTSKIRTS = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
            ValdenoMod.id("sanctuary_outskirts"), (StructurePieceType.ContextlessType) SanctuaryOutskirtsPiece::new);

    public static final StructureType<DryRitualGroveStructure> DRY_RITUAL_GROVE = Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
            ValdenoMod.id("dry_ritual_grove"), () -> DryRitualGroveStructure.CODEC);

    public static final StructureType<ElementalSanctuaryStructure> ELEMENTAL_SANCTUARY = Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
            ValdenoMod.id("elemental_sanctuary"), () -> ElementalSanctuaryStructure.CODEC);

    /**
     * The raw MapCodec cast lets the registered codec be stored under the CinderwoodFeature type.
     */
    public static final MapCodec<CinderwoodFeature> CINDER_TREE = (MapCodec) Registry.register(BuiltInRegistries.FEATURE_TYPE,
            ValdenoMod.id("cinder_tree"), CinderwoodFeature.TREE_CODEC);

    public static final MapCodec<CinderwoodFeature> CORRUPTION_POOL = (MapCodec) Registry.register(BuiltInRegistries.FEATURE_TYPE,
            ValdenoMod.id("corruption_pool"), CinderwoodFeature.POOL_CODEC);

    public static final MapCodec<CorruptedSurfaceFeature> CORRUPTED_SURFACE = (MapCodec) Registry.register(BuiltInRegistries.FEATURE_TYPE,
            ValdenoMod.id("corrupted_surface"), CorruptedSurfaceFeature.CODEC);

    static {
        // Hands the registered type to the grove structure when this class loads.
        DryRitualGroveStructure.registerType(DRY_RITUAL_GROVE);
    }

    private ValdenoFeatures() {}

    /**
     * The body is empty on purpose: the call exists only to trigger class loading.
     */
    public static void initialize() {}
}
