/*
 * Maps how close a perceived entity is, and how it behaves, to a CALM, WATCH or DANGER reaction.
 * Every threshold is a squared radius in blocks, so 64 means 8 blocks. The checks run in this
 * order: out of range or sneaking, then sprinting, then armed, then a close approach. Trust of 60
 * or more shrinks the radii, and a timid flag widens them.
 */
package com.valdeno.entity.ecosystem;

public final class DeerThreatAssessment {
    private DeerThreatAssessment() {}

    public static Reaction assess(double distanceSquared,
                                  boolean sprinting,
                                  boolean armed,
                                  boolean sneaking,
                                  boolean approaching,
                                  int trust,
                                  boolean timid) {
        if (distanceSquared > 64.0D || sneaking) return Reaction.CALM;
        boolean familiar = trust >= 60;
        if (sprinting) {
            // Sprinting always returns in this block, because the first check leaves only
            // distances within 8 blocks. For example, d²=30 gives DANGER for a stranger (30 ≤ 36),
            // but WATCH when familiar (30 > 9).
            double danger = familiar ? 9.0D : timid ? 7.0D * 7.0D : 6.0D * 6.0D;
            if (distanceSquared <= danger) return Reaction.DANGER;
            if (distanceSquared <= 64.0D) return Reaction.WATCH;
        }
        if (armed) {
            // && binds tighter than ||, so both DANGER cases need an unfamiliar entity. A familiar
            // armed entity gets at most WATCH, and only within 7 blocks.
            if (!familiar && (approaching && distanceSquared <= (timid ? 6.0D * 6.0D : 5.0D * 5.0D)
                    || distanceSquared <= 2.5D * 2.5D)) return Reaction.DANGER;
            if (distanceSquared <= 7.0D * 7.0D) return Reaction.WATCH;
        }
        return !familiar && approaching
                ? (distanceSquared < (timid ? 1.5D * 1.5D : 1.0D) ? Reaction.WATCH : Reaction.CALM)
                : Reaction.CALM;
    }

    public enum Reaction { CALM, WATCH, DANGER }
}
