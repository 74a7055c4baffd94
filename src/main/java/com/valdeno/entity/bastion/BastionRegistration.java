/*
 * Registers the bastion boss and its effect entity types in static initializers, which run when
 * the class is first loaded; initialize then gives the boss its default attributes. The effect's
 * id is the target that RegistryAliases points older effect ids at.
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

/** Registers the bastion boss and its attack effect entity. */
public final class BastionRegistration {
    /**
     * Tracking range is counted in chunks, and an update interval of 1 sends position updates to
     * clients every tick.
     */
    public static final EntityType<BastionEntity> BASTION = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ValdenoMod.id("primordial_bastion"), EntityType.Builder
                    .of(BastionEntity::new, MobCategory.MONSTER)
                    .sized(3.9199998f, 4.62f)
                    // Eye height set explicitly near the top of the hitbox.
                    .eyeHeight(3.6399999f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id("primordial_bastion"))));
    /**
     * The small default box applies to most kinds; BastionEffectEntity.getDimensions swaps in 5 by
     * 3 for terrain.
     */
    public static final EntityType<BastionEffectEntity> EFFECT = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ValdenoMod.id("primordial_primordial_bastion_effect"), EntityType.Builder
                    .<BastionEffectEntity>of(BastionEffectEntity::new, MobCategory.MISC)
                    .sized(0.55f, 0.8f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            ValdenoMod.id("primordial_primordial_bastion_effect"))));

    private BastionRegistration() {
    }

    public static void initialize() {
        FabricDefaultAttributeRegistry.register(BASTION, BastionEntity.createAttributes());
    }
}
