/*
 * Pure lookups with no state. wind and tide map a boss action name to a Style with scale, alpha
 * and height and forward offsets, and any unknown action gets a default Style. chargeTime maps a
 * dash pose and its age onto a 30-unit charge clip timeline split into start, loop and end
 * segments.
 */
package com.valdeno.client.vfx;

import com.valdeno.entity.combat.HazardRules;

/** Per-action scale, alpha and offsets for the wind and tide combat effects. */
public final class CombatVfxStyle {
    private CombatVfxStyle() {
    }

    public static Style wind(final String action) {
        return switch (action) {
            // The only wind styles with a non-zero height are gust, dive, the two bank actions and
            // fly_wounded. Every wind style has a forward offset of 0.
            case "attack_gust" -> new Style(1.2f, 100, 1.3f, 0.0f);
            case "attack_downburst" -> new Style(1.8f, 90, 0.0f, 0.0f);
            case "attack_cyclone" -> new Style(2.0f, 90, 0.0f, 0.0f);
            case "attack_dive" -> new Style(1.1f, 90, 1.1f, 0.0f);
            case "attack_tempest" -> new Style(1.3f, 90, 0.0f, 0.0f);
            case "bank_left", "bank_right" -> new Style(2.4f, 65, 1.1f, 0.0f);
            case "fly_wounded" -> new Style(1.8f, 60, 1.1f, 0.0f);
            case "phase_transition" -> new Style(1.7f, 105, 0.0f, 0.0f);
            default -> new Style(1.6f, 90, 0.0f, 0.0f);
        };
    }

    public static Style tide(final String action) {
        return switch (action) {
            // The bite and tail sweep scales come from HazardRules rather than literal numbers.
            case "bite" -> new Style(HazardRules.BITE_MESH_SCALE, 110, 0.85f, -1.1f);
            case "roar" -> new Style(1.3f, 105, 0.8f, -1.0f);
            case "water_jet" -> new Style(2.2f, 95, 0.95f, -1.2f);
            case "tide_slam" -> new Style(1.7f, 100, 0.03f, 0.0f);
            case "tail_sweep" -> new Style(HazardRules.TAIL_MESH_SCALE, 100, 0.0f, 0.6f);
            case "phase_transition" -> new Style(1.6f, 100, 0.0f, 0.0f);
            default -> new Style(1.3f, 90, 0.0f, 0.0f);
        };
    }

    /** Maps a dash pose and its elapsed ticks onto the charge clip timeline, capping each segment. */
    public static float chargeTime(final String pose, final float ageInTicks) {
        // dash_start advances 8 units per 20 ticks and is capped at 8, so 10 ticks give 4.
        // dash_loop repeats from 8 up to just under 22, so 30 ticks give 10. Any other pose runs
        // from 22 to 30, so 10 ticks give 26.
        if (pose.equals("dash_start")) return Math.max(0, Math.min(8, ageInTicks * 8 / 20));
        if (pose.equals("dash_loop")) return 8 + Math.max(0, ageInTicks) % 14;
        return 22 + Math.max(0, Math.min(8, ageInTicks * 8 / 20));
    }

    public record Style(float scale, int alpha, float height, float forward) {
    }
}
