/*
 * Registers the Bastion's two entity types in static initialisers: a small gas bolt projectile and
 * the boss itself, each with a resource key that uses the same id. initialize() loads this class,
 * which runs those registrations. It also loads the effect class and binds the boss's default
 * attributes.
 */
package com.valdeno.entity.bastion;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BastionDeBroteRegistration {
	public static final EntityType<BastionGasBoltEntity> GAS_BOLT = Registry.register(BuiltInRegistries.ENTITY_TYPE,
			ValdenoMod.id("bastion_gas_bolt"), EntityType.Builder
					.<BastionGasBoltEntity>of(BastionGasBoltEntity::new, MobCategory.MISC)
					.sized(0.3f, 0.3f).clientTrackingRange(12).updateInterval(1)
					.build(ResourceKey.create(Registries.ENTITY_TYPE,
							ValdenoMod.id("bastion_gas_bolt"))));
	public static final EntityType<BastionDeBroteEntity> BASTION_DE_BROTE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
			ValdenoMod.id("bastion_de_brote"), EntityType.Builder
					.<BastionDeBroteEntity>of(BastionDeBroteEntity::new, MobCategory.MONSTER)
					.sized(1.8f, 3.5f).clientTrackingRange(16).updateInterval(1)
					.build(ResourceKey.create(Registries.ENTITY_TYPE,
							ValdenoMod.id("bastion_de_brote"))));

	private BastionDeBroteRegistration() {
	}

	/**
	 * BastionEffects.initialize() has an empty body, but calling it loads that class and so runs
	 * its WET_WEAPON registration.
	 */
	public static void initialize() {
		BastionEffects.initialize();
		FabricDefaultAttributeRegistry.register(BASTION_DE_BROTE, BastionDeBroteEntity.createAttributes());
	}
}
