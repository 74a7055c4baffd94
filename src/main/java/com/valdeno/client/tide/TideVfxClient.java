/*
 * Drives the boss particle effects on the client at the end of every client tick. Each tick takes
 * a particle budget from the particle setting and spends it through TideVfxBaked.emit, on bosses
 * nearest first and then on nearby effect entities. State from the previous tick is kept per boss
 * UUID: pose, pose clock, position, health fraction and phase start. From it the tick detects
 * frame changes, movement and health thresholds. The map is emptied when the level changes and
 * pruned to the bosses seen this tick.
 */
package com.valdeno.client.tide;

import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class TideVfxClient {
    /**
     * This is a 55-block distance squared. The 56-block query box around the camera is filtered
     * down to this sphere.
     */
    private static final double VIEW_RANGE_SQ = 3025.0;
    private static final Map<UUID, BossFrame> BOSSES = new HashMap<>();
    /**
     * Level that BOSSES belongs to; switching to another level or to null empties the map.
     */
    private static ClientLevel world;

    private TideVfxClient() {
    }

    public static void initialize() {
        TideVfxBaked.preload();
        ClientTickEvents.END_CLIENT_TICK.register(TideVfxClient::tick);
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (world != level) {
            world = level;
            BOSSES.clear();
        }
        if (level == null || client.isPaused() || client.getCameraEntity() == null) return;

        int budget = switch (client.options.particles().get()) {
            case MINIMAL -> 18;
            case DECREASED -> 54;
            default -> 164;
        };
        Vec3 camera = client.getCameraEntity().position();
        long now = level.getGameTime();
        Set<UUID> visible = new HashSet<>();

        List<TideEntity> bosses = level.getEntitiesOfClass(TideEntity.class,
                client.getCameraEntity().getBoundingBox().inflate(56.0));
        // Nearest bosses come first so they spend the budget before distant ones do.
        bosses.sort(Comparator.comparingDouble(b -> b.position().distanceToSqr(camera)));
        for (TideEntity boss : bosses) {
            if (boss.position().distanceToSqr(camera) > VIEW_RANGE_SQ) continue;
            UUID uuid = boss.getUUID();
            visible.add(uuid);
            String pose = boss.poseName();
            int clock = boss.poseTick();
            float life = boss.getHealth() / Math.max(1.0F, boss.getMaxHealth());
            BossFrame prev = BOSSES.get(uuid);
            // The phase start carries over between ticks, and -1 means none. A boss seen for the
            // first time, including one returning to range, starts with -1, so it loses any
            // running transition.
            long transition = prev == null ? -1L : prev.phaseStart();
            // Crossing the 50% or 25% health mark starts a phase transition effect.
            if (prev != null && (prev.previousHealthFraction() >= 0.5F && life < 0.5F
                    || prev.previousHealthFraction() >= 0.25F && life < 0.25F)) {
                transition = now;
            }
            Vec3 position = boss.position();
            // The frame is stored before the budget check, so health and position keep being
            // tracked when no particles can be spent.
            BOSSES.put(uuid, new BossFrame(pose, clock, position, life, transition));
            if (budget <= 0) continue;
            // The pose effect fires only on ticks where the pose or its clock changed, so a held
            // clock does not respawn the same frame.
            if (prev == null || prev.clock() != clock || !prev.pose().equals(pose)) {
                String effect = TideVfxBaked.forPose(pose);
                if (effect != null) {
                    int full = TideVfxBaked.duration(effect);
                    // Each divisor is the clock value at which that pose reaches its last frame.
                    // Example: awaken with duration 40 at clock 30 gives 30*40/60 = 20. Dash loop
                    // and dash stop use raw ticks with fixed offsets instead.
                    int time = switch (pose) {
                        case "awaken" -> Math.min(full, clock * full / 60);
                        case "tide_slam" -> Math.min(full, clock * full / 48);
                        case "tail_sweep" -> Math.min(full, clock * full / 36);
                        case "water_jet" -> Math.min(full, clock * full / 52);
                        case "dash_start" -> Math.min(full, clock * full / 20);
                        case "dash_loop" -> Math.floorMod(clock + 20, full);
                        case "dash_stop" -> Math.min(full, clock + 12);
                        case "roar" -> Math.min(full, clock * full / 48);
                        case "death" -> Math.min(full, clock * full / 80);
                        default -> clock;
                    };
                    int amount = Math.min(budget, pose.equals("awaken") ? 90 : 110);
                    // Each emit returns at most the amount passed, which is capped by the budget,
                    // so the budget never goes below zero.
                    budget -= TideVfxBaked.emit(level, position, boss.getYRot(), effect, time, amount, false);
                } else if (pose.equals("idle") && prev != null
                        && position.distanceToSqr(prev.previousPosition()) > 0.008) {
                    budget -= TideVfxBaked.emit(level, position, boss.getYRot(),
                            "vfx_marea_swim_trail", (int) (now % 48L), Math.min(budget, 22), true);
                }
            }
            // The transition effect plays for 70 ticks after the threshold tick, using the elapsed
            // ticks as its frame.
            if (transition >= 0L && now - transition < 70L && budget > 0) {
                budget -= TideVfxBaked.emit(level, position, boss.getYRot(),
                        "vfx_marea_phase_transition", (int) (now - transition), Math.min(budget, 48), false);
            }
        }
        // Forgets bosses that were not within range this tick.
        BOSSES.keySet().retainAll(visible);

        if (budget <= 0) return;
        List<TideEffectEntity> effects = level.getEntitiesOfClass(TideEffectEntity.class,
                client.getCameraEntity().getBoundingBox().inflate(56.0));
        // Fields sort last, so one-shot effects take the remaining budget first. The sort is
        // stable, so other entities keep their query order.
        effects.sort(Comparator.comparingInt(e -> e.kind().equals("field") ? 1 : 0));
        int active = 0;
        for (TideEffectEntity fx : effects) {
            // At most nine effect entities emit per tick. Out-of-range entities and kinds with no
            // mapped effect are skipped without counting.
            if (budget <= 0 || active >= 9) break;
            if (fx.position().distanceToSqr(camera) > VIEW_RANGE_SQ) continue;
            String name = TideVfxBaked.forEffect(fx.kind());
            if (name == null) continue;
            active++;
            int amount = fx.kind().equals("field") ? 18 : 75;
            // Fields loop on game time. Other kinds map age over lifetime onto the frames: age 10
            // of lifetime 40 with duration 48 gives frame 12.
            int tick = fx.kind().equals("field")
                    ? (int) (now % 80L)
                    : fx.age() * TideVfxBaked.duration(name) / Math.max(1, fx.lifetime());
            budget -= TideVfxBaked.emit(level, fx.position(), fx.getYRot(), name, tick,
                    Math.min(budget, amount), fx.kind().equals("field"));
        }
    }

    private record BossFrame(String pose, int clock, Vec3 previousPosition, float previousHealthFraction, long phaseStart) {
    }
}
