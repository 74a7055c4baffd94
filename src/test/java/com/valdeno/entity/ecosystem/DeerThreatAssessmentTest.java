/*
 * Table tests for DeerThreatAssessment.assess, which takes a distance value, five flags and a tick
 * count and returns CALM, WATCH or DANGER. Cases come in pairs that differ in one input, so each
 * pair pins a single boundary. The second flag is set for the sprinting cases and the third for
 * the armed cases.
 */
package com.valdeno.entity.ecosystem;

import static com.valdeno.entity.ecosystem.DeerThreatAssessment.Reaction.CALM;
import static com.valdeno.entity.ecosystem.DeerThreatAssessment.Reaction.DANGER;
import static com.valdeno.entity.ecosystem.DeerThreatAssessment.Reaction.WATCH;
import static com.valdeno.entity.ecosystem.DeerThreatAssessment.assess;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DeerThreatAssessmentTest {
    @Test
    void sprintersAreDangerCloseAndWatchedFartherButFarOrSneakingPlayersAreCalm() {
        // A sprinter is DANGER at 36 but only WATCH at 40, and the last flag pushes DANGER out to
        // 49. A sixth argument of 60 shrinks the range, so 16 is only watched while 9 stays
        // DANGER. With the fourth flag set, 65 and even 1.0 are CALM.
        assertEquals(DANGER, assess(36.0, true, false, false, false, 0, false));
        assertEquals(WATCH, assess(40.0, true, false, false, false, 0, false));
        assertEquals(DANGER, assess(49.0, true, false, false, false, 0, true));
        assertEquals(WATCH, assess(16.0, true, false, false, false, 60, false));
        assertEquals(DANGER, assess(9.0, true, false, false, false, 60, false));
        assertEquals(CALM, assess(65.0, true, true, false, true, 0, true));
        assertEquals(CALM, assess(1.0, true, true, true, true, 0, true));
    }

    @Test
    void armedPlayersAreDangerWhenApproachingOrAtArmsLength() {
        // When armed, 30 is DANGER only with the last flag set. With the fifth flag, 25 is DANGER;
        // without it, 20 is only watched and DANGER needs 6.25. A sixth argument of 60 turns 4.0
        // into WATCH, and 50 is CALM.
        assertEquals(DANGER, assess(30.0, false, true, false, true, 0, true));
        assertEquals(WATCH, assess(30.0, false, true, false, true, 0, false));
        assertEquals(DANGER, assess(25.0, false, true, false, true, 0, false));
        assertEquals(WATCH, assess(20.0, false, true, false, false, 0, false));
        assertEquals(DANGER, assess(6.25, false, true, false, false, 0, false));
        assertEquals(WATCH, assess(4.0, false, true, false, true, 60, false));
        assertEquals(CALM, assess(50.0, false, true, false, true, 0, false));
    }

    @Test
    void unarmedApproachIsWatchedOnlyAtTheDeersSide() {
        // When unarmed with the fifth flag, 0.9 is watched but 1.5 is CALM, unless the last flag
        // stretches WATCH to 2.0. Without the fifth flag, or with 60 in the sixth argument, 0.5 is
        // CALM.
        assertEquals(WATCH, assess(0.9, false, false, false, true, 0, false));
        assertEquals(CALM, assess(1.5, false, false, false, true, 0, false));
        assertEquals(WATCH, assess(2.0, false, false, false, true, 0, true));
        assertEquals(CALM, assess(0.5, false, false, false, false, 0, false));
        assertEquals(CALM, assess(0.5, false, false, false, true, 60, true));
    }
}
