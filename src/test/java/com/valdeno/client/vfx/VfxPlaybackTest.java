/*
 * Pins how VfxPlayback picks clip names for wind poses, tide poses and tide effect entities. It
 * checks which poses are anchored to the ground, which tide effects replace their legacy version,
 * and how long some tide actions last. It also checks how an action's progress is stretched onto a
 * clip's length and how an offset turns with the body's yaw.
 */
package com.valdeno.client.vfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VfxPlaybackTest {
    @Test
    void eachPoseAndEffectKindPicksItsClip() {
        assertEquals("vfx_attack_gust", VfxPlayback.windEffect("attack_gust"));
        // Poses without a clip, such as fly or swim, give null rather than a name.
        assertNull(VfxPlayback.windEffect("fly"));
        assertTrue(VfxPlayback.groundAnchored("attack_tempest"));
        assertFalse(VfxPlayback.groundAnchored("attack_gust"));

        assertEquals("vfx_marea_charge", VfxPlayback.tideEffect("dash_loop"));
        assertEquals("vfx_marea_tidal_wave", VfxPlayback.tideEffect("tide_slam"));
        assertEquals("vfx_marea_intro", VfxPlayback.tideEffect("awaken"));
        assertNull(VfxPlayback.tideEffect("swim"));
        // dash_start lasts zero ticks, while water_jet lasts 52.
        assertEquals(0, VfxPlayback.tideActionTicks("dash_start"));
        assertEquals(52, VfxPlayback.tideActionTicks("water_jet"));

        assertEquals("vfx_marea_bubble_prison", VfxPlayback.tideEntityEffect("bubble_shot"));
        assertEquals("vfx_marea_water_field", VfxPlayback.tideEntityEffect("field"));
        assertNull(VfxPlayback.tideEntityEffect("wake_drop"));
        assertTrue(VfxPlayback.replacesLegacyTide("whirlpool"));
        assertTrue(VfxPlayback.replacesLegacyTide("dash_ribbon"));
        assertFalse(VfxPlayback.replacesLegacyTide("soul_drop"));
    }

    @Test
    void actionsAreFittedOntoTheirClipAndOffsetsTurnWithTheBody() {
        // Six ticks of a 24-tick action fit onto a 40-long clip at 6 / 24 x 40 = 10. Times past
        // the end land on 40 and negative times on 0. A zero-length action also lands on 40, so it
        // gives no division by zero.
        assertEquals(10F, VfxPlayback.fit(6, 24, 40));
        assertEquals(40F, VfxPlayback.fit(30, 24, 40));
        assertEquals(0F, VfxPlayback.fit(-3, 24, 40));
        assertEquals(40F, VfxPlayback.fit(2, 0, 40));
        // Inputs 2, 1, 4 with last argument 2 come out as (-1, 0.5, -2) at yaw 0. Turning the body
        // 180 degrees flips x and z to (1, 0.5, 2) and leaves the height alone.
        assertArrayEquals(new double[] {-1, 0.5, -2}, VfxPlayback.localOffset(2, 1, 4, 0F, 2F), 1e-9);
        assertArrayEquals(new double[] {1, 0.5, 2}, VfxPlayback.localOffset(2, 1, 4, 180F, 2F), 1e-9);
    }
}
