/*
 * Tracks the UUIDs of loaded walkers per level through entity load and unload events, and uses
 * that set to cap each level at four. A lightning bolt loading near walkers triggers their
 * lightning reaction. At the end of each level tick it may try to spawn one walker near a random
 * player. Levels are weak map keys, so an unloaded level's set can be dropped.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.core.config.ConfigManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Server-level Rainwalker spawn attempts plus cap, density, and thunder signaling. */
public final class RainwalkerSpawning {
	private static final Map<ServerLevel, Set<UUID>> POPULATION = new WeakHashMap<>();

	private RainwalkerSpawning() {}

	public static void initialize() {
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof RainwalkerEntity) {
				POPULATION.computeIfAbsent(world, key -> new HashSet<>()).add(entity.getUUID());
			} else if (entity instanceof LightningBolt) {
				// Walkers whose bounding box is within 16 blocks of the bolt's box react.
				for (RainwalkerEntity walker : world.getEntitiesOfClass(RainwalkerEntity.class,
						entity.getBoundingBox().inflate(16), net.minecraft.world.entity.Entity::isAlive)) {
					walker.lightningNearby();
				}
			}
		});
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
			if (entity instanceof RainwalkerEntity) {
				POPULATION.getOrDefault(world, Collections.emptySet()).remove(entity.getUUID());
			}
		});
		ServerTickEvents.END_LEVEL_TICK.register(RainwalkerSpawning::tick);
	}

	/**
	 * Spawn spot checks: rain, open sky, an overworld biome, a solid block below, no player within
	 * 32 blocks and no living walker within 96 blocks.
	 */
	static boolean suitable(ServerLevel world, BlockPos pos) {
		return world.hasChunkAt(pos) && world.isRainingAt(pos) && world.canSeeSky(pos)
			&& world.getBiome(pos).is(BiomeTags.IS_OVERWORLD)
			&& world.getBlockState(pos.below()).isRedstoneConductor(world, pos.below())
			&& world.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 32, false) == null
			&& world.getEntitiesOfClass(RainwalkerEntity.class, new AABB(pos).inflate(96), net.minecraft.world.entity.Entity::isAlive).isEmpty();
	}

	private static void tick(ServerLevel world) {
		// Tries only on every 1200th game tick, then passes a 1-in-8 roll, so on average it tries
		// once per 9600 ticks of rain.
		if (!ConfigManager.get().ecosystem.rainwalkerNaturalSpawning || world.getGameTime() % 1_200 != 0
				|| !world.isRaining() || !world.getGameRules().get(GameRules.SPAWN_MOBS)
				|| POPULATION.getOrDefault(world, Collections.emptySet()).size() >= 4
				|| world.getRandom().nextInt(8) != 0) return;
		List<ServerPlayer> players = world.players();
		if (players.isEmpty()) return;
		ServerPlayer player = players.get(world.getRandom().nextInt(players.size()));
		if (player.isSpectator() || !world.getBiome(player.blockPosition()).is(BiomeTags.IS_OVERWORLD)) return;
		// Up to four random columns 48 to 80 blocks from the chosen player are tried; the first
		// one that passes ends the attempt.
		for (int i = 0; i < 4; i++) {
			double angle = world.getRandom().nextDouble() * Math.PI * 2;
			int radius = 48 + world.getRandom().nextInt(33);
			BlockPos column = player.blockPosition().offset((int) (Math.cos(angle) * radius), 0, (int) (Math.sin(angle) * radius));
			if (!world.hasChunkAt(column)) continue;
			BlockPos pos = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
			if (!suitable(world, pos)) continue;
			RainwalkerEntity walker = EcosystemRegistration.RAINWALKER.create(world, EntitySpawnReason.NATURAL);
			// If creating the entity returns null, the whole attempt is abandoned rather than
			// moving to the next column.
			if (walker == null) return;
			walker.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, world.getRandom().nextFloat() * 360, 0);
			if (!world.noCollision(walker) || !walker.checkSpawnObstruction(world)) continue;
			walker.finalizeSpawn(world, world.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
			// Sets the climate from the spawn biome before the walker is added to the world.
			walker.initializeClimate();
			world.addFreshEntity(walker);
			return;
		}
	}
}
