package com.valdeno.client.wind;

import com.valdeno.entity.wind.WindEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ParticleStatus;

/**
 * Client-only driver for the wind boss's baked mesh effects. Each tick, every
 * nearby boss whose action, clip or clock changed emits one slice of its baked
 * effect, sharing a particle budget set by the particle setting.
 */
public final class WindVfxClient {
    /**
     * The last level seen; any change, including to null, drops all remembered boss state.
     */
    private static ClientLevel world;
    /** UUID → last-seen action, clip and clock, so an unchanged state doesn't
     *  emit again. */
    private static final Map<UUID, Frame> seen = new HashMap<>();
    /**
     * The bounding-box query gathers candidates within 65 blocks; this exact 64-block radius then
     * filters them.
     */
    private static final double VIEW_DISTANCE_SQ = 64.0 * 64.0;

    /** Last-seen state of one boss, with the game time its current clip began. */
    private record Frame(String action, String clip, int time, long clipStart) {}

    private WindVfxClient() {}

    public static void initialize() {
        WindVfxBaked.preload();
        ClientTickEvents.END_CLIENT_TICK.register(WindVfxClient::tick);
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (world != level) {
            world = level;
            seen.clear();
        }
        // The level check runs before this early return, so leaving a world clears seen even while
        // no level is loaded.
        if (level == null || client.isPaused() || client.getCameraEntity() == null) return;

        // All bosses share one particle budget, driven by the particle setting.
        ParticleStatus setting = client.options.particles().get();
        int budget = switch (setting) {
            case MINIMAL -> 18;
            case DECREASED -> 55;
            default -> 125;
        };
        Set<UUID> alive = new HashSet<>();

        for (WindEntity boss : level.getEntitiesOfClass(WindEntity.class,
                client.getCameraEntity().getBoundingBox().inflate(65.0))) {
            if (client.getCameraEntity().distanceToSqr(boss) > VIEW_DISTANCE_SQ) continue;
            UUID id = boss.getUUID();
            alive.add(id);

            String action = boss.actionName();
            String clip = boss.visualClip();
            int time = boss.actionTime();
            Frame previous = seen.get(id);
            // An unchanged action, clip and clock means there is nothing new to show, so no
            // particles are spawned.
            if (previous != null
                    && previous.time == time
                    && previous.action.equals(action)
                    && previous.clip.equals(clip)) continue;
            long now = level.getGameTime();
            // The clip start resets when the clip changes or the boss is not yet in the map.
            long sampledStart = previous == null || !previous.clip.equals(clip)
                    ? now : previous.clipStart;
            seen.put(id, new Frame(action, clip, time, sampledStart));
            // Once the budget is spent, the remaining bosses keep their state but spawn nothing.
            if (budget < 1) continue;

            // Looping motion effects play on the time since their clip began;
            // the rest follow the entity's action clock.
            String baked = WindVfxBaked.effectFor(action, clip);
            if (baked != null) {
                int clipTime = switch (baked) {
                    case "vfx_bank_left", "vfx_bank_right", "vfx_fly_wounded" ->
                            (int) Math.max(0L, now - sampledStart);
                    default -> time;
                };
                budget -= WindVfxBaked.emit(level, boss, baked, clipTime, budget);
            }
        }

        // Bosses not visited this tick are forgotten, so a looping clip restarts its clock when
        // they reappear.
        seen.keySet().retainAll(alive);
    }

}
