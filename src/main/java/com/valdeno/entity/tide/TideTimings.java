/*
 * Animation lengths in ticks for the boss, and the tick inside each at which a hit lands. glow
 * maps a pose name and an animation tick to two brightness values. Most attack poses use pulse: a
 * ramp up, a full glow through the hit tick, then a fade toward the end.
 */
package com.valdeno.entity.tide;

public final class TideTimings {
    public static final int AWAKEN = 40, BITE = 24, STOMP = 34, ROAR = 48,
        CHARGE_START = 20, CHARGE_RUN = 24, CHARGE_STOP = 20, LEAP = 76, VOLLEY = 62, DEATH = 80;
    public static final int BITE_HIT = 12, STOMP_HIT = 19, ROAR_HIT = 18, LEAP_LAUNCH = 20;
    private TideTimings() { }
    /**
     * Returns two values. Unknown poses get a slow idle throb of about 0.25 and 0.2.
     */
    public static float[] glow(String pose, float tick) {
        return switch (pose) {
            case "awaken" -> new float[]{Math.min(1, .07F + tick / 70 + .18F * (float) Math.sin(tick * .48D)),
                Math.min(1, .04F + tick / 75 + .13F * (float) Math.sin(tick * .48D))};
            case "sleep" -> new float[]{.045F, .025F};
            case "bite" -> pulse(tick, 10, BITE_HIT, BITE);
            case "tide_slam" -> pulse(tick, 26, 28, 48);
            case "water_jet" -> pulse(tick, 18, 20, 52);
            case "tail_sweep" -> pulse(tick, 19, 21, 36);
            case "whirlpool" -> pulse(tick, 14, 16, 24);
            case "roar" -> pulse(tick, 20, 22, ROAR);
            case "dash_start" -> pulse(tick, 14, 18, CHARGE_START);
            case "dash_loop" -> new float[]{.86F + .12F * (float) Math.sin(tick), .85F};
            case "dash_stop" -> new float[]{Math.max(.25F, .9F - tick / 24), Math.max(.2F, .8F - tick / 24)};
            // Leap has two pulses. Before tick 30 it peaks between ticks 19 and 21; from tick 30
            // on, between 43 and 46.
            case "leap" -> pulse(tick, tick < 30 ? 19 : 43, tick < 30 ? 21 : 46, LEAP);
            case "jade_volley" -> new float[]{tick < 19 ? .15F + tick / 25 : tick < 42 ? .7F + .3F * (float) Math.cos((tick - 24) * Math.PI / 4) : .28F,
                tick < 19 ? .12F + tick / 30 : tick < 42 ? .8F : .22F};
            case "death" -> new float[]{Math.min(1, .25F + tick / 45), Math.max(0, .8F - tick / 70)};
            default -> new float[]{.25F + .035F * (float) Math.sin(tick * .08D), .2F + .025F * (float) Math.sin(tick * .08D)};
        };
    }
    private static float[] pulse(float t, int flash, int hit, int end) {
        // For bite (10, 12, 24): tick 5 gives 0.1 + 0.72·5/10 = 0.46, ticks 10 to 12 give 1, tick
        // 18 gives 1 − 0.75·6/12 = 0.625, and tick 24 gives 0.25.
        float v = t < flash ? .1F + .72F * t / flash : t <= hit ? 1 : 1 - .75F * Math.min(1, (t - hit) / (float) (end - hit));
        // The second channel is 95% of the first, never below 0.02.
        return new float[]{v, Math.max(.02F, v * .95F)};
    }
}
