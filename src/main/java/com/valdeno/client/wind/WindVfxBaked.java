package com.valdeno.client.wind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.entity.wind.WindVfxParticles;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

/**
 * Pre-baked per-frame point clouds for the moveset's effects
 * (assets/valdeno/wind_vfx/baked/). Each frame flattens to quad-encoded
 * {@code x, y, z, material} ints, ready to scatter as velocity-free particles.
 *
 * <p>{@link #effectFor} maps the entity's action + visual clip to a baked
 * effect, and {@link #emit} plays one tick of its timeline around the boss.</p>
 */
final class WindVfxBaked {
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root, not from this
     * package.
     */
    private static final String DIR = "/assets/valdeno/wind_vfx/baked/";

    /**
     * Filled on the first request for each id, including empty entries for missing or unreadable
     * files, so a bad file is read only once.
     */
    private static final Map<String, int[][]> CACHE = new HashMap<>();

    /** Material codes (last field of each quad) → particle type. */
    private static final SimpleParticleType[] MATERIALS = {
        WindVfxParticles.MESH_WIND,       // 0
        WindVfxParticles.MESH_JADE,       // 1
        WindVfxParticles.MESH_LEAF,       // 2
        WindVfxParticles.MESH_DUST,       // 3
        WindVfxParticles.MESH_CEREMONIAL, // 4
    };

    private WindVfxBaked() {}

    /** Decode every baked timeline up front. */
    static void preload() {
        // These ids must match the names effectFor can return; any id not listed here is loaded on
        // its first emit instead.
        for (String id : new String[]{
                "vfx_attack_cyclone", "vfx_attack_dive", "vfx_attack_downburst",
                "vfx_attack_gust", "vfx_attack_tempest", "vfx_bank_left",
                "vfx_bank_right", "vfx_fly_wounded", "vfx_intro",
                "vfx_land_impact", "vfx_phase_transition"}) {
            frames(id);
        }
    }

    /** Maps the boss's action + visible clip to one baked effect. Returns
     *  null when there is no baked effect for it. */
    static String effectFor(String action, String clip) {
        return switch (action) {
            case "gust", "dive", "cyclone", "downburst", "tempest" -> "vfx_attack_" + action;
            case "intro", "phase_transition", "land_impact" -> "vfx_" + action;
            case "fly", "glide" -> switch (clip) {
                case "bank_left", "bank_right", "fly_wounded" -> "vfx_" + clip;
                default -> null;
            };
            default -> null;
        };
    }

    private static int[][] frames(String id) {
        int[][] cached = CACHE.get(id);
        if (cached != null) return cached;
        int[][] parsed;
        try (InputStream in = WindVfxBaked.class.getResourceAsStream(DIR + id + ".json")) {
            // A missing resource caches an empty timeline, so emit returns 0 for it.
            if (in == null) { CACHE.put(id, new int[0][]); return CACHE.get(id); }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray frames = root.getAsJsonArray("frames");
            parsed = new int[frames.size()][];
            for (int frame = 0; frame < frames.size(); frame++) {
                JsonArray arr = frames.get(frame).getAsJsonArray();
                int[] quads = new int[arr.size()];
                for (int index = 0; index < arr.size(); index++)
                    quads[index] = arr.get(index).getAsInt();
                parsed[frame] = quads;
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing frames array or a non-integer entry, also
            // yields an empty timeline.
            parsed = new int[0][];
        }
        CACHE.put(id, parsed);
        return parsed;
    }

    /** Per-effect scale; coordinates are divided by 128 after this. */
    private static double scale(String id) {
        // Example: a stored coordinate of 128 becomes 3.4 blocks for the gust and 5.2 for the
        // downburst.
        return switch (id) {
            case "vfx_attack_gust" -> 3.4;
            case "vfx_attack_dive" -> 3.8;
            case "vfx_fly_wounded" -> 3.8;
            case "vfx_phase_transition" -> 5.0;
            case "vfx_attack_cyclone" -> 4.7;
            case "vfx_attack_downburst" -> 5.2;
            case "vfx_attack_tempest" -> 5.0;
            case "vfx_bank_left", "vfx_bank_right" -> 4.3;
            case "vfx_land_impact" -> 4.6;
            default -> 4.3;
        };
    }

    /** Emits one tick of the effect's baked timeline near the boss: finite
     *  effects advance with the clock and hold their last frame; the wounded
     *  fly effect loops. Returns the particle budget actually spent (for the
     *  shared density pool).
     *
     *  <p>Frames are stored origin-centred: x/z are horizontal offsets from the
     *  anchor, y is height above it.</p> */
    static int emit(ClientLevel level, WindEntity boss, String id, int time, int budget) {
        int[][] fr = frames(id);
        // Returning 0 leaves the caller's shared budget untouched.
        if (fr.length == 0 || budget < 1) return 0;
        int frame = switch (id) {
            case "vfx_fly_wounded" -> Math.floorMod(time, Math.max(1, fr.length - 1));
            // Negative clocks show the first frame; clocks past the end hold the last frame.
            default -> Math.min(Math.max(0, time), fr.length - 1);
        };
        int[] quads = fr[frame];
        // Trailing ints that don't fill a whole quad are ignored.
        int count = quads.length / 4;
        if (count == 0) return 0;
        // Area attacks are anchored at the strike centre; everything else
        // follows the boss's position.
        Vec3 origin = switch (id) {
            case "vfx_attack_cyclone", "vfx_attack_tempest", "vfx_attack_downburst" ->
                    boss.vfxStrikeCenter();
            default -> boss.position();
        };
        // Frame-local horizontal vectors are rotated to the boss's current yaw
        // so the effect turns with the boss.
        double yaw = Math.toRadians(boss.getYRot());
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double scale = scale(id) / 128.0;
        // Spend a bounded slice of the frame each tick, rotating the slice
        // across the frame so every point gets shown over time.
        int take = Math.min(budget, count);
        // Multiplying by 13 moves the starting point each tick. Example: with count 400 and take
        // 125, points about 3.2 apart are visited, and the next tick starts 13 points further on.
        int phase = Math.floorMod(time * 13, count);
        for (int slot = 0; slot < take; slot++) {
            int q = (slot * count / take + phase) % count;
            int i = q * 4;
            double localX = quads[i]     * scale;
            double localY = quads[i + 1] * scale;
            double localZ = quads[i + 2] * scale;
            int material = quads[i + 3];
            // Unknown material codes skip the point but still count toward the returned budget.
            if (material < 0 || material >= MATERIALS.length) continue;
            // Rotate the local offset by yaw, then add the anchor position.
            double x = origin.x - localX * cosYaw + localZ * sinYaw;
            double z = origin.z - localX * sinYaw - localZ * cosYaw;
            double y = origin.y + localY;
            level.addParticle(MATERIALS[material], x, y, z, 0.0, 0.0, 0.0);
        }
        // Never more than budget, so the caller's remaining budget cannot go negative.
        return take;
    }
}
