/*
 * Pins BastionTimings.glow, a two-value float array, for five poses at one tick each, within 1e-6.
 */
package com.valdeno.entity.bastion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class BastionTimingsTest {
    @Test
    void glowsRampToTheHitHoldAndFade() {
        // In each expected pair but sleep's, the second value is 95% of the first, for example
        // 0.625 × 0.95 = 0.59375.
        assertArrayEquals(new float[] {0.625F, 0.59375F}, BastionTimings.glow("bite", 18), 1e-6F);
        assertArrayEquals(new float[] {1F, 0.95F}, BastionTimings.glow("stomp", 19), 1e-6F);
        assertArrayEquals(new float[] {0.25F, 0.2375F}, BastionTimings.glow("roar", 60), 1e-6F);
        assertArrayEquals(new float[] {1F, 0.95F}, BastionTimings.glow("leap", 45), 1e-6F);
        assertArrayEquals(new float[] {0.045F, 0.025F}, BastionTimings.glow("sleep", 5), 1e-6F);
    }
}
