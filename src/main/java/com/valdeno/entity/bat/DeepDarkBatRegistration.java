/*
 * Registers the deep_dark_bat entity type as a static field, so registration happens when the
 * class is first initialized. initialize() then attaches the bat's default attributes to that
 * type. Because initialize is a static method of this class, calling it forces that class
 * initialization first, so the type exists before its attributes are registered.
 */
package com.valdeno.entity.bat;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class DeepDarkBatRegistration {
    /**
     * The hitbox is 0.5 wide and 0.7 tall, with eyes at 0.35. Clients track the bat within 8
     * chunks and get position updates every 3 ticks. The resource key reuses the registry id.
     */
    public static final EntityType<DeepDarkBatEntity> DEEP_DARK_BAT = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        ValdenoMod.id("deep_dark_bat"),
        EntityType.Builder.of(DeepDarkBatEntity::new, MobCategory.AMBIENT)
            .sized(0.50F, 0.70F)
            .eyeHeight(0.35F)
            .clientTrackingRange(8)
            .updateInterval(3)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("deep_dark_bat")))
    );

    private DeepDarkBatRegistration() {
    }

    public static void initialize() {
        FabricDefaultAttributeRegistry.register(DEEP_DARK_BAT, DeepDarkBatEntity.createAttributes());
    }
}
