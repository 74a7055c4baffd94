package com.valdeno.entity.combat;

/** Shared movement policy for high-speed bosses near their quarry. */
public final class PursuitRules {
    private PursuitRules() {}

    /** Keeps chasing when the target is hidden, far away, or still outside
     * close range during the first approach ticks. */
    public static boolean tideShouldPursue(double range, boolean hasLineOfSight,
            int ticksSinceApproach) {
        // At range 10 with line of sight, pursuit continues at tick 10 and stops at tick 30.
        // Beyond 14, or without sight, it always continues.
        return !hasLineOfSight
                || range > 14.0
                || (range > 3.5 && ticksSinceApproach < 24);
    }
}
