/*
 * Registers the automaton entity type during class initialization, with a bounding box of 0.73 by
 * 1.55, a client tracking range of 10 and an update interval of 3. initialize then registers the
 * type's default attributes from AutomatonEntity.createAttributes.
 */
package com.valdeno.automata;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class AutomatonRegistration {
	public static final EntityType<AutomatonEntity> AUTOMATON = Registry.register(
			BuiltInRegistries.ENTITY_TYPE,
			ValdenoMod.id("tocon_automaton"),
			EntityType.Builder.of(AutomatonEntity::new, MobCategory.MISC)
					.sized(0.73f, 1.55f)
					.clientTrackingRange(10)
					.updateInterval(3)
					.build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("tocon_automaton"))));

	/**
	 * Calling this first initializes the class, so AUTOMATON is already registered when its
	 * attributes are attached.
	 */
	public static void initialize() {
		FabricDefaultAttributeRegistry.register(AUTOMATON, AutomatonEntity.createAttributes());
	}

	private AutomatonRegistration() {}
}
