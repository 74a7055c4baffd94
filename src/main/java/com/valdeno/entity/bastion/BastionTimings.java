/*
 * Holds frame counts and hit frames for the Bastion clips, and maps a pose name and the current
 * frame to a pair of glow levels. glow picks a curve for each pose. Several attack poses share
 * pulse, which ramps up to a flash frame, holds full strength through the contact frame, then
 * fades toward the clip end.
 */
package com.valdeno.entity.bastion;

/** Frame timings and glow curves for the Bastion animation clips. */
public final class BastionTimings {
    public static final int AWAKEN = 64;
    public static final int BITE = 29;
    public static final int STOMP = 31;
    public static final int ROAR = 60;
    public static final int CHARGE_START = 26;
    public static final int CHARGE_RUN = 24;
    public static final int CHARGE_STOP = 20;
    public static final int LEAP = 76;
    public static final int VOLLEY = 62;
    public static final int DEATH = 68;
    /**
     * Frames inside the matching clips at which the attack lands or the leap launches. BITE_HIT,
     * STOMP_HIT and ROAR_HIT also end the full-strength hold in pulse.
     */
    public static final int BITE_HIT = 12, STOMP_HIT = 19, ROAR_HIT = 18, LEAP_LAUNCH = 20;
    private BastionTimings() {}

    public static float[] glow(String pose, float frame) {
        return switch (pose) {
            case "sleep" -> new float[]{0.045f, 0.025f};
            case "awaken" -> {
                float awaken = Math.min(1f, 0.07f + (frame / 70f) + 0.18f * (float) Math.sin(frame * 0.48));
                yield new float[]{awaken, Math.min(1f, 0.04f + (frame / 75f) + 0.13f * (float) Math.sin(frame * 0.48))};
            }
            case "bite" -> pulse(frame, 10, BITE_HIT, 24);
            case "stomp" -> pulse(frame, 17, STOMP_HIT, 34);
            case "roar" -> pulse(frame, 17, ROAR_HIT, 48);
            case "charge_start" -> pulse(frame, 24, 26, 34);
            case "charge_loop" -> new float[]{0.86f + 0.12f * (float) Math.sin(frame), 0.85f};
            case "charge_stop" -> new float[]{Math.max(0.25f, 0.9f - frame / 24f), Math.max(0.2f, 0.8f - frame / 24f)};
            // Two pulses in a row. Before frame 30 the peak is at 19–21. After that the ramp
            // restarts, so frame 29 gives about 0.89 and frame 30 drops to about 0.60.
            case "leap" -> pulse(frame, frame < 30f ? 19 : 43, frame < 30f ? 21 : 46, LEAP);
            // Ramps until frame 19, then oscillates with an 8-frame period and peaks at frame 24.
            // From frame 42 it holds flat.
            case "jade_volley" -> new float[]{frame < 19f ? 0.15f + frame / 25f : frame < 42f
                ? 0.7f + 0.3f * (float) Math.cos((frame - 24f) * Math.PI / 4f) : 0.28f,
                frame < 19f ? 0.12f + frame / 30f : frame < 42f ? 0.8f : 0.22f};
            case "death" -> new float[]{Math.min(1f, 0.25f + frame / 45f), Math.max(0f, 0.8f - frame / 70f)};
            default -> new float[]{0.25f + 0.035f * (float) Math.sin(frame * 0.08), 0.2f + 0.025f * (float) Math.sin(frame * 0.08)};
        };
    }

    /**
     * Example for bite (10, 12, 24): frame 5 gives 0.46, frames 10–12 give 1, frame 18 gives
     * 0.625, and frame 24 onward stays at 0.25. The second value is 0.95 of the first, floored at
     * 0.02.
     */
    private static float[] pulse(float frame, int flash, int contact, int end) {
        float core = frame < flash ? 0.1f + 0.72f * frame / flash : frame <= contact ? 1f
            : 1f - 0.75f * Math.min(1f, (frame - contact) / (end - contact));
        return new float[]{core, Math.max(0.02f, core * 0.95f)};
    }
}
