/*
 * Registers the boss entity type and its effect entity type when the class loads, and registers
 * default attributes for the boss. Both types are tracked within 12 chunks and send updates every
 * tick.
 */
package com.valdeno.entity.tide;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class TideRegistration {
    /**
     * The boss hitbox is 2.05 wide and 1.7 tall, with its eyes at 1.05.
     */
    public static final EntityType<TideEntity> BASTION = Registry.register(BuiltInRegistries.ENTITY_TYPE,
        ValdenoMod.id("tide_bastion"), EntityType.Builder.of(TideEntity::new, MobCategory.MONSTER)
            .sized(2.05F, 1.7F).eyeHeight(1.05F).clientTrackingRange(12).updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("tide_bastion"))));
    /**
     * This is the base size; TideEffectEntity overrides it for the field, whirlpool, bubble_trap
     * and tide_ring kinds.
     */
    public static final EntityType<TideEffectEntity> EFFECT = Registry.register(BuiltInRegistries.ENTITY_TYPE,
        ValdenoMod.id("tide_primordial_bastion_effect"), EntityType.Builder.of(TideEffectEntity::new, MobCategory.MISC)
            .sized(0.55F, 0.8F).clientTrackingRange(12).updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("tide_primordial_bastion_effect"))));
    private TideRegistration() { }
    /**
     * Calling this also forces the class to load, which runs both registrations above before the
     * attributes are registered.
     */
    public static void initialize() { FabricDefaultAttributeRegistry.register(BASTION, TideEntity.createAttributes()); }
}
