/*
 * Pins DeerEyeGlow.intensity, which takes a day time, a light level, a pose name and a strength,
 * to exact values. These cover the day cycle, darkness, burrowing and the bounds on strength.
 */
package com.valdeno.client.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DeerEyeGlowTest {
    @Test
    void theEyesBrightenAtDuskOrInTheDarkAndDimWhileBurrowed() {
        assertEquals(0.16F, DeerEyeGlow.intensity(6_000, 15, "idle", 1), 1e-6F);
        assertEquals(0.54F, DeerEyeGlow.intensity(13_000, 15, "idle", 1), 1e-6F);
        assertEquals(0.92F, DeerEyeGlow.intensity(18_000, 15, "idle", 1), 1e-6F);
        assertEquals(0.54F, DeerEyeGlow.intensity(23_000, 15, "idle", 1), 1e-6F);
        // Day time -6000 gives the same value as 18000, so the time wraps around the 24000-tick
        // day.
        assertEquals(0.92F, DeerEyeGlow.intensity(-6_000, 15, "idle", 1), 1e-6F);
        assertEquals(0.483F, DeerEyeGlow.intensity(6_000, 6, "idle", 1), 1e-6F);
        assertEquals(0.806F, DeerEyeGlow.intensity(6_000, -4, "idle", 1), 1e-6F);
        // The burrow_hide pose scales the night peak of 0.92 down to 0.1656, which is 0.18 of it.
        assertEquals(0.1656F, DeerEyeGlow.intensity(18_000, 15, "burrow_hide", 1), 1e-6F);
        // A strength of 3 gives the same value as 1, and a strength of -1 with no light gives 0.
        assertEquals(0.92F, DeerEyeGlow.intensity(18_000, 15, "idle", 3), 1e-6F);
        assertEquals(0F, DeerEyeGlow.intensity(18_000, 0, "idle", -1), 1e-6F);
    }
}
