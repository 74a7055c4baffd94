/*
 * Tracks the lantern snails loaded in the current client level and raises block light around them.
 * Entity load and unload events keep LOADED in sync, and switchWorld clears all state whenever the
 * level changes. Every fifth client tick, tick samples the block position of each visible snail.
 * When those positions change, it publishes a new immutable snapshot of light sources grouped by
 * section and marks the affected section ranges dirty. illuminate reads only the volatile
 * snapshot, which is replaced whole and never mutated.
 */
package com.valdeno.client.ecosystem;

import com.valdeno.entity.ecosystem.LanternSnailEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.Level;

/** Client-side block light around visible lantern snails. */
public final class LanternSnailLighting {
  private static final int LEVEL = 12;
  /**
   * Covers squared distances 0 to 144, which is LEVEL squared. For example, squared distance 50
   * gives ceil(7.07) = 8 here.
   */
  private static final int[] CEIL_DISTANCE = new int[145];
  static {
    for (int i = 0; i < CEIL_DISTANCE.length; i++) CEIL_DISTANCE[i] = (int) Math.ceil(Math.sqrt(i));
  }

  private static final Map<Integer, LanternSnailEntity> LOADED = new HashMap<>();
  /**
   * The last published snail id to block position map, compared against each new sample to detect
   * movement and to find positions whose light must be redrawn.
   */
  private static Map<Integer, BlockPos> positions = Map.of();
  private static volatile LightSnapshot lightSnapshot = new LightSnapshot(null, Map.of());
  private static ClientLevel trackedWorld;
  private static int cooldown;

  private LanternSnailLighting() {}

  public static void initialize() {
    ClientEntityEvents.ENTITY_LOAD.register((entity, world) -> {
      if (entity instanceof LanternSnailEntity snail) {
        // The world switch runs before the put so a snail from a new level never lands beside
        // entries from the old one; resetting cooldown makes the next tick recompute.
        switchWorld(world); LOADED.put(entity.getId(), snail); cooldown = 0;
      }
    });
    ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
      // Unloads from any level other than the tracked one are ignored.
      if (world == trackedWorld && LOADED.remove(entity.getId()) != null) cooldown = 0;
    });
    ClientTickEvents.END_CLIENT_TICK.register(LanternSnailLighting::tick);
  }

  private static void switchWorld(ClientLevel world) {
    if (trackedWorld != world) { LOADED.clear(); positions = Map.of(); cooldown = 0; trackedWorld = world; lightSnapshot = new LightSnapshot(world, Map.of()); }
  }

  private static void tick(Minecraft client) {
    switchWorld(client.level);
    // Resetting cooldown to 0 makes the decrement give -1, so that tick runs; afterwards it is 5,
    // so four ticks return early and the fifth runs.
    if (client.level == null || --cooldown > 0) return;
    cooldown = 5;

    var next = new HashMap<Integer, BlockPos>();
    for (var snail : LOADED.values()) {
      if (snail.isAlive() && !snail.isRemoved() && !snail.isInvisible()) {
        // The light source is the block containing the point half a block above the snail's feet.
        next.put(snail.getId(), BlockPos.containing(snail.getX(), snail.getY() + 0.5, snail.getZ()));
      }
    }
    // Identical positions skip both the snapshot rebuild and the dirtying.
    if (next.equals(positions)) return;

    var buckets = new HashMap<Long, List<BlockPos>>();
    // The set merges snails sharing a block. Each source is added to every section its ±LEVEL cube
    // touches, so x = 20 spans (8 >> 4) = 0 through (32 >> 4) = 2.
    for (var pos : new HashSet<>(next.values())) {
      for (int x = (pos.getX() - LEVEL) >> 4; x <= (pos.getX() + LEVEL) >> 4; x++)
        for (int y = (pos.getY() - LEVEL) >> 4; y <= (pos.getY() + LEVEL) >> 4; y++)
          for (int z = (pos.getZ() - LEVEL) >> 4; z <= (pos.getZ() + LEVEL) >> 4; z++)
            buckets.computeIfAbsent(SectionPos.asLong(x, y, z), ignored -> new ArrayList<>()).add(pos);
    }
    buckets.replaceAll((key, sources) -> List.copyOf(sources));
    lightSnapshot = new LightSnapshot(trackedWorld, Map.copyOf(buckets));

    var dirty = new HashSet<BlockPos>();
    // Old positions of moved or vanished snails and new positions of moved or added snails are
    // both dirtied, so light is removed as well as drawn.
    positions.forEach((id, oldPos) -> { if (!oldPos.equals(next.get(id))) dirty.add(oldPos); });
    next.forEach((id, newPos) -> { if (!newPos.equals(positions.get(id))) dirty.add(newPos); });
    positions = Map.copyOf(next);
    for (var pos : dirty) {
      client.level.setSectionRangeDirty((pos.getX() - LEVEL) >> 4, (pos.getY() - LEVEL) >> 4,
          (pos.getZ() - LEVEL) >> 4, (pos.getX() + LEVEL) >> 4, (pos.getY() + LEVEL) >> 4,
          (pos.getZ() + LEVEL) >> 4);
    }
  }

  /** Raises the block light of {@code packedLight} near tracked snails; otherwise returns it unchanged. */
  public static int illuminate(BlockAndLightGetter world, BlockPos pos, int packedLight) {
    var snapshot = lightSnapshot;
    // Only real levels are checked against the snapshot's level; other light getters pass through
    // to the section lookup.
    if (snapshot.sections().isEmpty()
        || (world instanceof Level level && level != snapshot.world())) return packedLight;
    var nearby = snapshot.sections().get(SectionPos.asLong(
        pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
    if (nearby == null) return packedLight;

    int original = LightCoordsUtil.block(packedLight);
    // Only block light is raised, and a snail can give at most LEVEL, so brighter blocks stay as
    // they are.
    if (original >= LEVEL) return packedLight;
    int blockLight = original;
    for (var source : nearby) {
      int dx = pos.getX() - source.getX(), dy = pos.getY() - source.getY(), dz = pos.getZ() - source.getZ();
      int distanceSquared = dx * dx + dy * dy + dz * dz;
      // Light falls by the rounded-up distance, so dx = 3, dy = 4 gives squared distance 25,
      // distance 5, and light 7.
      if (distanceSquared < LEVEL * LEVEL) blockLight = Math.max(blockLight, LEVEL - CEIL_DISTANCE[distanceSquared]);
    }
    // The sky light is repacked unchanged, and the original value is returned when no snail
    // brightened the block.
    return blockLight == original ? packedLight : LightCoordsUtil.pack(blockLight, LightCoordsUtil.sky(packedLight));
  }

  private record LightSnapshot(ClientLevel world, Map<Long, List<BlockPos>> sections) {}
}
