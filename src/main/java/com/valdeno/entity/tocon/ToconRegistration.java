/*
 * Registers one entity type per listed ToconRole, all sized 0.73 by 1.55, and gives each the same
 * default attributes. The factory chooses the class by role. CORRUPTED builds a
 * CorruptedToconEntity in the MONSTER category. BASE builds a tocon of a randomly chosen working
 * role. Every other role builds a plain ToconEntity carrying that role. initialize pairs each
 * registered type with the attributes from createAttributes.
 */
package com.valdeno.entity.tocon;

import com.valdeno.ValdenoMod;

import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public final class ToconRegistration {
	/**
	 * BASE's factory reads the other type fields only when it creates an entity, after static
	 * initialization has filled them in.
	 */
	public static final EntityType<ToconEntity> BASE = register(ToconRole.BASE);
	public static final EntityType<ToconEntity> RESIDENT = register(ToconRole.RESIDENT);
	public static final EntityType<ToconEntity> CORRUPTED = register(ToconRole.CORRUPTED);
	public static final EntityType<ToconEntity> FORAGER = register(ToconRole.FORAGER);
	public static final EntityType<ToconEntity> ARTISAN = register(ToconRole.ARTISAN);
	public static final EntityType<ToconEntity> ELDER = register(ToconRole.ELDER);
	public static final EntityType<ToconEntity> GUARD = register(ToconRole.GUARD);
	public static final EntityType<ToconEntity> SCOUT = register(ToconRole.SCOUT);

	private ToconRegistration() {
	}

	private static EntityType<ToconEntity> register(ToconRole role) {
		Identifier id = ValdenoMod.id(role.id);
		// The key is passed to build so the type carries its registry key.
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, id,
			EntityType.Builder.<ToconEntity>of((type, world) -> role == ToconRole.CORRUPTED ? new CorruptedToconEntity(type, world)
				: role == ToconRole.BASE ? randomTocon(world)
				: new ToconEntity(type, world, role),
				role == ToconRole.CORRUPTED ? MobCategory.MONSTER : MobCategory.CREATURE)
				.sized(0.73F, 1.55F).clientTrackingRange(10).updateInterval(3).build(key));
	}

	private static ToconEntity randomTocon(Level world) {
		// The two lists are parallel, so one index picks both the type and its role; for example
		// pick 3 gives the ELDER type with the ELDER role. Their order must match.
		List<EntityType<ToconEntity>> types = List.of(RESIDENT, FORAGER, ARTISAN, ELDER, GUARD, SCOUT);
		ToconRole[] roles = {ToconRole.RESIDENT, ToconRole.FORAGER, ToconRole.ARTISAN, ToconRole.ELDER,
			ToconRole.GUARD, ToconRole.SCOUT};
		int pick = world.getRandom().nextInt(types.size());
		return new ToconEntity(types.get(pick), world, roles[pick]);
	}

	/**
	 * BASE and CORRUPTED get the same attribute set as the others.
	 */
	public static void initialize() {
		FabricDefaultAttributeRegistry.register(BASE, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(RESIDENT, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(CORRUPTED, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(FORAGER, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(ARTISAN, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(ELDER, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(GUARD, ToconEntity.createAttributes());
		FabricDefaultAttributeRegistry.register(SCOUT, ToconEntity.createAttributes());
	}
}
