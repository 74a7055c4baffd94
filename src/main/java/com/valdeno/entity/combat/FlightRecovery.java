/*
 * Pure rules for airborne recovery: timeouts that decide whether liftoff succeeded, and an ordered
 * choice of flight step. It has no world access; the caller passes the clearance test as a
 * predicate.
 */
package com.valdeno.entity.combat;

import java.util.function.Predicate;

/** Pure decision rules for airborne boss recovery. */
public final class FlightRecovery {
    private FlightRecovery() {}

    public record Step(double x, double y, double z) {}

    public static boolean clearOfGround(int ticksSinceLiftoff, double clearance) {
        // Clear only after at least 14 ticks and 2.35 of clearance.
        return ticksSinceLiftoff >= 14 && clearance >= 2.35;
    }

    public static boolean cannotClimb(int ticksSinceLiftoff, int blockedTicks,
            double clearance) {
        // Gives up when not yet clear and either 60 ticks have passed or 18 ticks were blocked;
        // tick 60 at clearance 2.0 gives true.
        return !clearOfGround(ticksSinceLiftoff, clearance)
                && (ticksSinceLiftoff >= 60 || blockedTicks >= 18);
    }

    /** Tries the full step first, then partial axis steps; when climbing, the
     * vertical-only step is preferred over the horizontal one. Near-zero steps are skipped. */
    public static Step chooseStep(double stepX, double upward, double stepZ,
            Predicate<Step> clear) {
        // When upward is zero or below, the vertical-only candidate comes third and may move
        // downward.
        Step[] candidates = upward > 0.0
                ? new Step[] {new Step(stepX, upward, stepZ),
                        new Step(0.0, upward, 0.0), new Step(stepX, 0.0, stepZ),
                        new Step(stepX, 0.0, 0.0), new Step(0.0, 0.0, stepZ)}
                : new Step[] {new Step(stepX, upward, stepZ),
                        new Step(stepX, 0.0, stepZ), new Step(0.0, upward, 0.0),
                        new Step(stepX, 0.0, 0.0), new Step(0.0, 0.0, stepZ)};
        for (Step candidate : candidates) {
            // Candidates shorter than 1e-4 are skipped without calling the predicate; for example,
            // stepX 0 skips the X-only step.
            if (candidate.x() * candidate.x()
                    + candidate.y() * candidate.y()
                    + candidate.z() * candidate.z() < 1e-08) continue;
            if (clear.test(candidate)) return candidate;
        }
        return new Step(0.0, 0.0, 0.0);
    }
}
