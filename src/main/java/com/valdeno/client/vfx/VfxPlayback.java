/*
 * Holds stateless lookups and math shared by the mesh layers. They map boss poses and effect kinds
 * to clip names and give fixed action lengths in ticks. They also retime ages onto clip lengths
 * and rotate offsets into body-relative space.
 */
package com.valdeno.client.vfx;

/** Small deterministic rules shared by the mesh-backed combat effects. */
public final class VfxPlayback {
    private VfxPlayback() {
    }

    /**
     * Each listed pose maps to its own clip by prefixing "vfx_". Any other pose returns null,
     * which callers treat as no cue.
     */
    public static String windEffect(String pose) {
        return switch (pose) {
            case "attack_gust", "attack_dive", "attack_cyclone", "attack_downburst", "attack_tempest",
                    "intro", "phase_transition", "land_impact", "bank_left", "bank_right",
                    "fly_wounded" -> "vfx_" + pose;
            default -> null;
        };
    }

    /**
     * True only for the three area attacks: cyclone, downburst and tempest.
     */
    public static boolean groundAnchored(String pose) {
        return pose.equals("attack_cyclone") || pose.equals("attack_downburst") || pose.equals("attack_tempest");
    }

    public static String tideEffect(String pose) {
        return switch (pose) {
            case "dash_start", "dash_loop", "dash_stop" -> "vfx_marea_charge";
            case "bite" -> "vfx_marea_bite";
            case "tide_slam" -> "vfx_marea_tidal_wave";
            case "water_jet" -> "vfx_marea_waterjet";
            case "tail_sweep" -> "vfx_marea_tail_sweep";
            case "roar" -> "vfx_marea_roar";
            case "awaken" -> "vfx_marea_intro";
            case "death" -> "vfx_marea_death";
            case "phase_transition" -> "vfx_marea_phase_transition";
            default -> null;
        };
    }

    /**
     * Gives the action length in ticks for each tide pose, which TideMeshLayer uses to stretch
     * time over a clip. A result of 0 means the pose has no fixed length and keeps its raw timer.
     */
    public static int tideActionTicks(String pose) {
        return switch (pose) {
            case "bite" -> 24;
            case "tail_sweep" -> 36;
            case "water_jet" -> 52;
            case "tide_slam", "roar" -> 48;
            case "awaken" -> 40;
            case "death" -> 80;
            case "phase_transition" -> 40;
            default -> 0;
        };
    }

    public static String tideEntityEffect(String kind) {
        return switch (kind) {
            case "whirlpool" -> "vfx_marea_whirlpool";
            case "bubble_trap", "bubble_shot" -> "vfx_marea_bubble_prison";
            case "field" -> "vfx_marea_water_field";
            default -> null;
        };
    }

    /**
     * True for every kind that has a mesh clip, and for five further effect kinds.
     */
    public static boolean replacesLegacyTide(String kind) {
        return tideEntityEffect(kind) != null || switch (kind) {
            case "water_jet", "tail_arc", "tide_ring", "roar_ring", "dash_ribbon" -> true;
            default -> false;
        };
    }

    /**
     * Clamps age/life to 0..1 and then scales it by the clip length; a life below 1 counts as 1,
     * so division by zero cannot happen. For example, age 30, life 20 and clip 50 give a ratio of
     * 1.5, which clamps to 1 and returns 50; a negative age returns 0.
     */
    public static float fit(float age, int life, int clip) {
        return Math.max(0F, Math.min(1F, age / Math.max(1, life))) * clip;
    }

    /**
     * Rotates x and z about the vertical axis by 180 minus bodyYaw degrees, then divides all three
     * components by scale. At yaw 180 the angle is 0 and x and z are unchanged; at yaw 0 both are
     * negated.
     */
    public static double[] localOffset(double x, double y, double z, float bodyYaw, float scale) {
        double angle = Math.toRadians(180F - bodyYaw), cos = Math.cos(angle), sin = Math.sin(angle);
        return new double[] {(cos * x - sin * z) / scale, y / scale, (sin * x + cos * z) / scale};
    }
}
