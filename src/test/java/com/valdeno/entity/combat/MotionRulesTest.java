/*
 * Tests the boss motion helpers as plain functions, with no level involved: pursuit, whirlpool
 * hazard, contact cooldown, tornado lift and flight recovery. Inputs mostly come in pairs just
 * either side of a limit, so each pair pins where a rule switches.
 */
package com.valdeno.entity.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MotionRulesTest {
    @Test
    void theTidePursuesUntilCloseOrAfterItsFirstApproachTicks() {
        // At 10 ticks, distance 10 is still pursued. At 30 ticks, distance 10 stops pursuit while
        // 14.5 continues. With the flag false, distance 2 is pursued. At 0 ticks, distance 3.5
        // with the flag true is not.
        assertTrue(PursuitRules.tideShouldPursue(10, true, 10));
        assertFalse(PursuitRules.tideShouldPursue(10, true, 30));
        assertTrue(PursuitRules.tideShouldPursue(14.5, true, 30));
        assertTrue(PursuitRules.tideShouldPursue(2, false, 30));
        assertFalse(PursuitRules.tideShouldPursue(3.5, true, 0));
    }

    @Test
    void aWhirlpoolGrowsToItsCapAndStrikesOnlyInItsWindow() {
        // The whirlpool is active at 52 but not at 53. Its radius is 2.7 at 10, capped at 4.5 by
        // 17, and 0 for a negative input.
        assertTrue(HazardRules.whirlpoolActive(52));
        assertFalse(HazardRules.whirlpoolActive(53));
        assertEquals(2.7, HazardRules.whirlpoolRadius(10), 1e-9);
        assertEquals(4.5, HazardRules.whirlpoolRadius(17));
        assertEquals(0, HazardRules.whirlpoolRadius(-3));
        // The false cases each change a single argument of the true case, from 2 to 2.1 or from 0
        // to 1.1. These pairs mark where overlapping stops.
        assertTrue(HazardRules.overlaps(0, 0, 0, 2, 1, 2, 0, -1, 3, 2, 1));
        assertFalse(HazardRules.overlaps(0, 0, 0, 2, 1, 2.1, 0, -1, 3, 2, 1));
        assertFalse(HazardRules.overlaps(0, 0, 0, 2, 1, -1, 1.1, -1, 1, 3, 1));
    }

    @Test
    void aContactCooldownHoldsEachVictimForItsDelay() {
        // A fresh cooldown is ready for any id. accepted(5, 10, 12) holds id 5 until tick 22 (10 +
        // 12): not ready at 21, ready at 22. Id 6 stays ready throughout.
        ContactCooldown contacts = new ContactCooldown();
        assertTrue(contacts.ready(5, 0));
        contacts.accepted(5, 10, 12);
        assertFalse(contacts.ready(5, 21));
        assertTrue(contacts.ready(5, 22));
        assertTrue(contacts.ready(6, 11));
    }

    @Test
    void aTornadoSwirlsItsVictimUpThenThrowsThemOut() {
        // launch returns a throw of 1.15 horizontal and 0.62 up. In these two cases, a fourth
        // argument of 2 moves that horizontal push from +x to +z.
        assertEquals(new TornadoLift.Motion(1.15, 0.62, 0), TornadoLift.launch(0, 0, 0, 0));
        assertEquals(new TornadoLift.Motion(0, 0.62, 1.15), TornadoLift.launch(0.01, 0.01, 0, 2));
        // With 1 and zeros, lift gives (-0.10, 0.30, 0.13). With 3.2 as the last argument, the
        // horizontal speed is capped at 0.30 and the vertical speed drops to 0.
        TornadoLift.Motion lift = TornadoLift.lift(1, 0, 0, 0, 0);
        assertEquals(-0.10, lift.x(), 1e-9);
        assertEquals(0.30, lift.y());
        assertEquals(0.13, lift.z(), 1e-9);
        TornadoLift.Motion capped = TornadoLift.lift(1, 0, 1, 1, 3.2);
        assertEquals(0.30, Math.hypot(capped.x(), capped.z()), 1e-9);
        assertEquals(0, capped.y());
        // Any one of 12 in the first slot, 3.2 in the second or 52 in the third triggers a throw.
        // 11, 3.1 and 51 together do not.
        assertTrue(TornadoLift.shouldThrow(12, 0, 0));
        assertTrue(TornadoLift.shouldThrow(0, 3.2, 0));
        assertTrue(TornadoLift.shouldThrow(0, 0, 52));
        assertFalse(TornadoLift.shouldThrow(11, 3.1, 51));
    }

    @Test
    void aClimbClearsTheGroundOrGivesUpAndStepsFallBackAxisByAxis() {
        // A climb gives up at 60 in the first argument or 18 in the second, unless the third
        // argument is 3.0 rather than 1.0. chooseStep returns a step with an axis zeroed that the
        // predicate accepts, or the zero step when none is accepted or the input is zero.
        assertTrue(FlightRecovery.clearOfGround(14, 2.35));
        assertFalse(FlightRecovery.clearOfGround(13, 5));
        assertTrue(FlightRecovery.cannotClimb(60, 0, 1.0));
        assertTrue(FlightRecovery.cannotClimb(10, 18, 1.0));
        assertFalse(FlightRecovery.cannotClimb(59, 17, 1.0));
        assertFalse(FlightRecovery.cannotClimb(60, 18, 3.0));
        assertEquals(new FlightRecovery.Step(0, 0.3, 0), FlightRecovery.chooseStep(0.1, 0.3, 0.1, step -> step.x() == 0));
        assertEquals(new FlightRecovery.Step(0.1, 0, 0.1), FlightRecovery.chooseStep(0.1, -0.2, 0.1, step -> step.y() == 0));
        assertEquals(new FlightRecovery.Step(0, 0, 0), FlightRecovery.chooseStep(0.1, 0.3, 0.1, step -> false));
        assertEquals(new FlightRecovery.Step(0, 0, 0), FlightRecovery.chooseStep(0, 0, 0, step -> true));
    }
}
