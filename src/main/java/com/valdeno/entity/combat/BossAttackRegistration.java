/*
 * Registers the boss attack entity type as soon as the class loads: MISC category, a default 0.9
 * by 1.1 size that BossAttackEntity resizes per kind, a tracking range of 12 and updates every
 * tick. Calling initialize loads the class and then initializes BossElementalRevival.
 */
package com.valdeno.entity.combat;

import com.valdeno.ValdenoMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BossAttackRegistration {
	public static final EntityType<BossAttackEntity> ATTACK = Registry.register(BuiltInRegistries.ENTITY_TYPE, ValdenoMod.id("boss_attack"),
		EntityType.Builder.of(BossAttackEntity::new, MobCategory.MISC).sized(0.9F, 1.1F).clientTrackingRange(12).updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("boss_attack"))));
	private BossAttackRegistration() {}
	public static void initialize() { BossElementalRevival.initialize(); }
}
