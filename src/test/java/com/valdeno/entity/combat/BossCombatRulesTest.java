/*
 * Pins the pure decisions of BossCombatRules: which attack the tide and wind bosses pick from two
 * ints, a distance and the last attack's name; when landing is needed; which poses can dodge;
 * vertical flight speed; recovery ticks; and which poses are vulnerable.
 */
package com.valdeno.entity.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BossCombatRulesTest {
    @Test
    void theTideDeckDependsOnRangePhaseAndTheLastAttack() {
        assertEquals("bite", BossCombatRules.tideAttack(2, 3.0, "dash_start", 1));
        assertEquals("whirlpool", BossCombatRules.tideAttack(1, 7.0, "", -1));
        assertEquals("water_jet", BossCombatRules.tideAttack(2, 6.0, "whirlpool", 2));
        // With distance 7.0, no last attack and 3 as the last int, a first int of 2 picks roar and
        // 1 picks water_jet, so the first int alone changes the pick.
        assertEquals("roar", BossCombatRules.tideAttack(2, 7.0, "", 3));
        assertEquals("water_jet", BossCombatRules.tideAttack(1, 7.0, "", 3));
        assertEquals("tide_slam", BossCombatRules.tideAttack(1, 4.0, "tail_sweep", 0));
    }

    @Test
    void theWindDeckDependsOnRangePhaseAndTheLastAttack() {
        assertEquals("dive", BossCombatRules.windAttack(1, 8.0, "gust", 0));
        // After a cyclone, distance 6.0 with last int 5 gives gust, while 5.9 with last int 0
        // gives downburst.
        assertEquals("gust", BossCombatRules.windAttack(2, 6.0, "cyclone", 5));
        assertEquals("downburst", BossCombatRules.windAttack(2, 5.9, "cyclone", 0));
        assertEquals("tempest", BossCombatRules.windAttack(2, 8.0, "", 3));
        assertEquals("gust", BossCombatRules.windAttack(1, 8.0, "cyclone", 2));
    }

    @Test
    void landingDodgingClimbingAndRecoveryFollowTheirLimits() {
        // needsLanding is true when the first int is 2 or the second is 280, and false at 1 and
        // 279.
        assertTrue(BossCombatRules.needsLanding(2, 0));
        assertTrue(BossCombatRules.needsLanding(0, 280));
        assertFalse(BossCombatRules.needsLanding(1, 279));
        assertFalse(BossCombatRules.canDodge("bite", 0, true));
        assertTrue(BossCombatRules.canDodge("glide", 0, true));
        assertFalse(BossCombatRules.canDodge("idle", 1, true));
        assertFalse(BossCombatRules.canDodge("pursue", 0, false));
        // 5.0 and -4.0 give 0.24 and -0.27, while 2.0 gives 0.2.
        assertEquals(0.24, BossCombatRules.flightVertical(5.0));
        assertEquals(-0.27, BossCombatRules.flightVertical(-4.0));
        assertEquals(0.2, BossCombatRules.flightVertical(2.0), 1e-9);
        // Recovery falls as the int rises: wind gives 18 at 1 and 14 at 3, and tide gives 22 at 1
        // and 18 at 2.
        assertEquals(18, BossCombatRules.windRecovery(1));
        assertEquals(14, BossCombatRules.windRecovery(3));
        assertEquals(22, BossCombatRules.tideRecovery(1));
        assertEquals(18, BossCombatRules.tideRecovery(2));
        assertTrue(BossCombatRules.vulnerable("land_impact"));
        assertFalse(BossCombatRules.vulnerable("idle"));
    }
}
