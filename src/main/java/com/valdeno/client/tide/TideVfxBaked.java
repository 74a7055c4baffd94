/*
 * Turns named boss effects into particle bursts drawn from baked point clouds. Each effect's
 * frames are read once from a JSON resource into int arrays and cached by effect name. The client
 * calls preload at start and maps poses or effect kinds to names with forPose and forEffect. It
 * then uses duration to scale its clocks to frame indices and calls emit to spawn a bounded,
 * yaw-rotated sample of one frame's points.
 */
package com.valdeno.client.tide;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdeno.entity.tide.TideVfxParticles;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

final class TideVfxBaked {
    /**
     * Every name the client can ask for is listed here, so preload fills the cache for all of
     * them. That covers the forPose and forEffect results plus the swim trail and phase
     * transition.
     */
    private static final String[] EFFECTS = {
            "vfx_marea_whirlpool", "vfx_marea_tidal_wave", "vfx_marea_waterjet",
            "vfx_marea_bubble_prison", "vfx_marea_tail_sweep", "vfx_marea_charge",
            "vfx_marea_bite", "vfx_marea_roar", "vfx_marea_swim_trail",
            "vfx_marea_water_field", "vfx_marea_intro", "vfx_marea_phase_transition",
            "vfx_marea_death"
    };
    /**
     * The fourth int of each baked point indexes this array. The order matches the material
     * numbers TideVfxMeshParticle gives these same types, from 0 for deep water to 5 for glyph.
     */
    private static final SimpleParticleType[] MATERIALS = {
            TideVfxParticles.WATER_DEEP, TideVfxParticles.WATER_FLOW, TideVfxParticles.WATER_CREST,
            TideVfxParticles.FOAM, TideVfxParticles.JADE, TideVfxParticles.GLYPH
    };
    private static final Map<String, int[][]> CACHE = new HashMap<>();

    private TideVfxBaked() {
    }

    static void preload() {
        for (String effect : EFFECTS) frames(effect);
    }

    static String forPose(String pose) {
        return switch (pose) {
            case "awaken" -> "vfx_marea_intro";
            case "bite" -> "vfx_marea_bite";
            case "tail_sweep" -> "vfx_marea_tail_sweep";
            case "tide_slam" -> "vfx_marea_tidal_wave";
            case "water_jet" -> "vfx_marea_waterjet";
            case "roar" -> "vfx_marea_roar";
            case "dash_start", "dash_loop", "dash_stop" -> "vfx_marea_charge";
            case "death" -> "vfx_marea_death";
            default -> null;
        };
    }

    static String forEffect(String kind) {
        return switch (kind) {
            case "whirlpool" -> "vfx_marea_whirlpool";
            case "bubble_trap" -> "vfx_marea_bubble_prison";
            case "field" -> "vfx_marea_water_field";
            default -> null;
        };
    }

    private static int[][] frames(String effect) {
        int[][] cached = CACHE.get(effect);
        if (cached != null) return cached;
        String path = "/assets/valdeno/tide_vfx/baked/" + effect + ".json";
        int[][] output;
        try (InputStream input = TideVfxBaked.class.getResourceAsStream(path)) {
            // A missing resource is cached as an empty sequence, so it is not looked up again. For
            // that effect, emit then returns 0 and duration returns 1.
            if (input == null) return save(effect, new int[0][]);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray frames = root.getAsJsonArray("frames");
            output = new int[frames.size()][];
            for (int i = 0; i < frames.size(); i++) {
                JsonArray pointData = frames.get(i).getAsJsonArray();
                output[i] = new int[pointData.size()];
                for (int k = 0; k < pointData.size(); k++) output[i][k] = pointData.get(k).getAsInt();
            }
        } catch (Exception ignored) {
            output = new int[0][];
        }
        return save(effect, output);
    }

    private static int[][] save(String effect, int[][] frames) {
        CACHE.put(effect, frames);
        return frames;
    }

    static int duration(String effect) {
        // This is the index of the last frame, so a one-shot tick equal to the duration lands on
        // it. It is at least 1 so callers can divide or take floorMod by it. Example: 49 frames
        // give 48.
        return Math.max(1, frames(effect).length - 1);
    }

    static int emit(ClientLevel world, Vec3 position, float yawDegrees, String effect,
                    int tick, int budget, boolean loop) {
        int[][] sequence = frames(effect);
        if (sequence.length == 0 || budget < 1) return 0;
        // Looping effects cycle through frames 0 to n-2 and never show the last frame. One-shot
        // effects clamp the tick, holding the first frame before 0 and the last frame after the
        // end. Example: with 49 frames, loop tick 50 gives 2 and one-shot tick 50 gives 48.
        int index = loop
                ? Math.floorMod(tick, Math.max(1, sequence.length - 1))
                : Math.min(Math.max(0, tick), sequence.length - 1);
        // Each point is four ints: x, y, z in 1/32 block units, then the material index.
        int[] coords = sequence[index];
        int count = coords.length / 4;
        if (count == 0) return 0;
        int emit = Math.min(count, budget);
        // The starting point shifts with the frame index, so when the budget is below the point
        // count, consecutive frames draw different subsets.
        int offset = Math.floorMod(index * 31, count);
        double yaw = Math.toRadians(yawDegrees);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        for (int k = 0; k < emit; k++) {
            // Samples are spread evenly over the frame. With count 100, emit 25 and offset 62, the
            // points visited are 62, 66, 70 and so on, wrapping past 99 to 2.
            int q = ((k * count / emit) + offset) % count * 4;
            int material = coords[q + 3];
            // Points with an unknown material are skipped but still counted in the returned total.
            if (material < 0 || material >= MATERIALS.length) continue;
            double x = coords[q] / 32.0;
            double y = coords[q + 1] / 32.0;
            double z = coords[q + 2] / 32.0;
            // At yaw 0 a point lands at the position minus its x and z. At yaw 90, a point with x
            // 1 and z 0 lands one block toward negative z.
            double wx = position.x - x * cos + z * sin;
            double wz = position.z - x * sin - z * cos;
            world.addParticle(MATERIALS[material], wx, position.y + y, wz, 0.0, 0.0, 0.0);
        }
        return emit;
    }
}
