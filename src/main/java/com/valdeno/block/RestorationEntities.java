/*
 * Registers three block-entity types, each bound to the one block that may carry it, as constants
 * the entity constructors pass to their superclass. Registration happens in the static
 * initialisers, so the types exist once this class is loaded, which initialize forces during mod
 * setup.
 */
package com.valdeno.block;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Block-entity types for the restoration blocks. */
public final class RestorationEntities {
	/**
	 * The registered identifiers differ from the constant names: resin_lantern, altar_purification
	 * and restoration_altar are what the game records for these block entities.
	 */
	public static final BlockEntityType<ResinLanternEntity> LANTERN = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE, ValdenoMod.id("resin_lantern"),
			FabricBlockEntityTypeBuilder.create(ResinLanternEntity::new, RestorationBlocks.RESIN_LANTERN).build());

	public static final BlockEntityType<RestoredAltarEntity> PURIFICATION = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE, ValdenoMod.id("altar_purification"),
			FabricBlockEntityTypeBuilder.create(RestoredAltarEntity::new, RestorationBlocks.RESTORED_ALTAR).build());

	public static final BlockEntityType<RestorationAltarEntity> ALTAR = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE, ValdenoMod.id("restoration_altar"),
			FabricBlockEntityTypeBuilder.create(RestorationAltarEntity::new, CinderwoodBlocks.DEAD_ALTAR).build());

	/** Forces this class to load and register its block-entity types. */
	public static void initialize() { }

	private RestorationEntities() { }
}
