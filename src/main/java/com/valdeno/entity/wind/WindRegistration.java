/*
 * Registers the wind bastion monster type when the class loads, and attaches its default
 * attributes through Fabric in initialize.
 */
package com.valdeno.entity.wind;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class WindRegistration {
    /**
     * The hitbox is 1.65 by 3.25 with the eyes at 2.75, tracked by clients within 16 chunks and
     * updated every tick.
     */
    public static final EntityType<WindEntity> BASTION = Registry.register(BuiltInRegistries.ENTITY_TYPE, ValdenoMod.id("wind_bastion"), EntityType.Builder.of(WindEntity::new, MobCategory.MONSTER).sized(1.65F, 3.25F).eyeHeight(2.75F).clientTrackingRange(16).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("wind_bastion"))));
    /**
     * Call initialize before any bastion spawns so that it has its attribute values.
     */
    private WindRegistration() {} public static void initialize() { FabricDefaultAttributeRegistry.register(BASTION, WindEntity.createAttributes()); }
}
