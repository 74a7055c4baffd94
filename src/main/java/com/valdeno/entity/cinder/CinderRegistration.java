/*
 * Builds both cinder creature types from one builder, differing only in id, variant flag and
 * hitbox, and registers them when the class loads through its static fields. initialize attaches
 * default attributes and ground spawn rules. The types already exist when it runs, because it
 * reads TOCON and GUARDIAN.
 */
package com.valdeno.entity.cinder;

import com.valdeno.ValdenoMod;

import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

/** Registers the Cinder creature types, their attributes and spawn rules. */
public final class CinderRegistration {
    public static final EntityType<CinderCreatureEntity> TOCON = register("cinder_tocon", false, 0.73f, 1.55f);
    public static final EntityType<CinderCreatureEntity> GUARDIAN = register("cinder_guardian", true, 1.30f, 3.70f);

    private static EntityType<CinderCreatureEntity> register(String id, boolean guardian,
            float width, float height) {
        // Both variants are fire immune, tracked by clients within range 10 and updated every 3
        // ticks. The factory lambda captures guardian, so each type builds its own variant.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ValdenoMod.id(id),
            EntityType.Builder.<CinderCreatureEntity>of((type, level) -> new CinderCreatureEntity(type, level, guardian),
                    MobCategory.MONSTER).sized(width, height).fireImmune().clientTrackingRange(10)
                .updateInterval(3).build(ResourceKey.create(Registries.ENTITY_TYPE, ValdenoMod.id(id))));
    }
    public static void initialize() {
        FabricDefaultAttributeRegistry.register(TOCON, CinderCreatureEntity.attributes(false));
        FabricDefaultAttributeRegistry.register(GUARDIAN, CinderCreatureEntity.attributes(true));
        for (EntityType<CinderCreatureEntity> type : List.of(TOCON, GUARDIAN)) {
            // Spawns only on the ground at the motion-blocking heightmap that ignores leaves,
            // never on Peaceful, and otherwise follows the vanilla mob spawn rules.
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (kind, level, reason, pos, random) ->
                level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(kind,
                    level, reason, pos, random));
        }
    }
    private CinderRegistration() {}
}
