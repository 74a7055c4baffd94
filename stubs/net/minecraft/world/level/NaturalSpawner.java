// Stand-in for Minecraft's net.minecraft.world.level.NaturalSpawner, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;

/**
 * Natural spawning of one group at a spot: a kind is drawn by weight from the spawns of the
 * biome there, then each member of a group of its size tries a spot near the first (up to 2
 * blocks off on X and Z) and spawns only where its placement type, its registered spawn rules,
 * its own checks and its box all allow it. No mob caps and no player distances.
 */
public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos pos) {
        ResourceKey<Biome> biome = level.getBiome(pos).unwrapKey().orElse(null);
        if (biome == null) return;
        List<BiomeModifications.Spawn> spawns = BiomeModifications.spawns(biome, category);
        int total = spawns.stream().mapToInt(BiomeModifications.Spawn::weight).sum();
        if (total <= 0) return;
        RandomSource random = level.getRandom();
        int roll = random.nextInt(total);
        BiomeModifications.Spawn spawn = spawns.getFirst();
        for (BiomeModifications.Spawn candidate : spawns) {
            roll -= candidate.weight();
            if (roll < 0) {
                spawn = candidate;
                break;
            }
        }
        int count = spawn.minCount() + random.nextInt(spawn.maxCount() - spawn.minCount() + 1);
        for (int i = 0; i < count; i++) {
            BlockPos at = i == 0 ? pos : pos.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            spawnAt(spawn.type(), level, at, random);
        }
    }

    private static void spawnAt(EntityType<?> type, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                || !SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)) return;
        Entity entity = type.create(level, EntitySpawnReason.NATURAL);
        if (entity == null) return;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(entity)) return;
        if (entity instanceof Mob mob) {
            if (!mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) || !mob.checkSpawnObstruction(level)) return;
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
        }
        level.addFreshEntity(entity);
    }
}
