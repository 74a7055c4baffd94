/*
 * Pins the behaviour that AttackSpec gives each named attack kind: radius and height by age, the
 * window in which it is active, its contact delay, animation frame and opacity.
 */
package com.valdeno.entity.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AttackSpecTest {
    @Test
    void eachKindGrowsAndStrikesInItsOwnWindow() {
        AttackSpec cyclone = AttackSpec.of("wind_cyclone");
        // The cyclone's radius grows from 3 at age 18 to 4 at age 28. Its window opens after age
        // 17 and closes after 52.
        assertEquals(3.0, cyclone.radiusAt(18));
        assertEquals(4.0, cyclone.radiusAt(28), 1e-9);
        assertFalse(cyclone.active(17));
        assertTrue(cyclone.active(52));
        assertFalse(cyclone.active(53));
        assertEquals(12, cyclone.contactDelay());
        AttackSpec downburst = AttackSpec.of("wind_downburst");
        // The downburst is still active at age 33 and off from 34.
        assertTrue(downburst.active(33));
        assertFalse(downburst.active(34));
        AttackSpec wave = AttackSpec.of("tide_wave");
        assertEquals(1.0, wave.radiusAt(0));
        assertEquals(3.0, wave.radiusAt(17));
        assertEquals(1.0, wave.heightAt(19));
        assertTrue(wave.active(1) && !wave.active(40));
        AttackSpec gust = AttackSpec.of("wind_gust");
        assertEquals(18.5F, gust.frame(23));
        assertEquals(73, gust.opacity(44));
        assertEquals(105, AttackSpec.of("wind_tempest").opacity(79));
    }
}
