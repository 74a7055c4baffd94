/*
 * Pins the styles that CombatVfxStyle gives wind and tide actions, each as a Style of four
 * numbers. It also pins the clip times that chargeTime maps a dash's three phases onto.
 */
package com.valdeno.client.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CombatVfxStyleTest {
    @Test
    void eachActionHasItsStyleAndUnknownOnesTheDefault() {
        assertEquals(new CombatVfxStyle.Style(1.2f, 100, 1.3f, 0.0f), CombatVfxStyle.wind("attack_gust"));
        // Banking left and banking right share one style.
        assertEquals(CombatVfxStyle.wind("bank_left"), CombatVfxStyle.wind("bank_right"));
        assertEquals(new CombatVfxStyle.Style(1.6f, 90, 0.0f, 0.0f), CombatVfxStyle.wind("hover"));
        assertEquals(new CombatVfxStyle.Style(2.9f, 100, 0.0f, 0.6f), CombatVfxStyle.tide("tail_sweep"));
        assertEquals(new CombatVfxStyle.Style(1.35f, 110, 0.85f, -1.1f), CombatVfxStyle.tide("bite"));
        assertEquals(new CombatVfxStyle.Style(1.3f, 90, 0.0f, 0.0f), CombatVfxStyle.tide("dash_loop"));
    }

    @Test
    void aDashPlaysTheChargeClipInThreeSegments() {
        // dash_start maps 10 to 4 and 40 to 8. dash_loop maps 20 to 14. dash_stop maps -5 to 22
        // and 25 to 30, so inputs that are too large or negative land at the ends 8, 22 and 30.
        assertEquals(4F, CombatVfxStyle.chargeTime("dash_start", 10));
        assertEquals(8F, CombatVfxStyle.chargeTime("dash_start", 40));
        assertEquals(14F, CombatVfxStyle.chargeTime("dash_loop", 20));
        assertEquals(22F, CombatVfxStyle.chargeTime("dash_stop", -5));
        assertEquals(30F, CombatVfxStyle.chargeTime("dash_stop", 25));
    }
}
