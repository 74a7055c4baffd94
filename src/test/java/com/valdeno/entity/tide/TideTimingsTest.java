/*
 * Samples TideTimings.glow by pose and tick. For the three known poses the second value is 0.95 of
 * the first, while an unknown pose falls back to 0.25 and 0.2.
 */
package com.valdeno.entity.tide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class TideTimingsTest {
    @Test
    void glowsRampToTheHitHoldAndFade() {
        assertArrayEquals(new float[] {0.46F, 0.437F}, TideTimings.glow("bite", 5), 1e-6F);
        assertArrayEquals(new float[] {1F, 0.95F}, TideTimings.glow("tide_slam", 28), 1e-6F);
        assertArrayEquals(new float[] {0.25F, 0.2375F}, TideTimings.glow("water_jet", 60), 1e-6F);
        assertArrayEquals(new float[] {0.25F, 0.2F}, TideTimings.glow("unknown", 0), 1e-6F);
    }
}
