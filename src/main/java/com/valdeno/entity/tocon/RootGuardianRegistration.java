/*
 * Registers the root guardian entity type when this class is first loaded, and initialize() then
 * sets up the guardian particles and registers the guardian's default attributes with Fabric.
 */
package com.valdeno.entity.tocon;

import com.valdeno.ValdenoMod;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class RootGuardianRegistration {
    /**
     * The hitbox is 1.3 blocks wide and 3.7 tall, clients track it within 10 chunks, and position
     * updates are sent every 3 ticks.
     */
    public static final EntityType<RootGuardianEntity> GUARDIAN = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ValdenoMod.id("root_guardian"), EntityType.Builder.of(RootGuardianEntity::new, MobCategory.CREATURE)
                    .sized(1.3F, 3.7F).clientTrackingRange(10).updateInterval(3)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("root_guardian"))));

    public static void initialize() {
        GuardianParticles.initialize();
        FabricDefaultAttributeRegistry.register(GUARDIAN, RootGuardianEntity.createAttributes());
    }
    private RootGuardianRegistration() {}
}
