/*
 * Decides boss phase changes from the current state and health fraction. A falling health fraction
 * starts a transform state, and a finished transform settles into its target state.
 */
package com.valdeno.entity.bastion.phase;

import com.valdeno.entity.bastion.BastionDeBroteEntity;

public final class BastionPhaseRules {
    private BastionPhaseRules() {
    }

    /**
     * With SOLID at 0.5 health this returns TRANSFORM_SOLID_TO_LIQUID. Any other state, or health
     * above its threshold, comes back unchanged.
     */
    public static BastionDeBroteEntity.State requestedTransition(BastionDeBroteEntity.State current,
            float healthFraction) {
        if (current == BastionDeBroteEntity.State.SOLID && healthFraction <= 0.65F)
            return BastionDeBroteEntity.State.TRANSFORM_SOLID_TO_LIQUID;
        if (current == BastionDeBroteEntity.State.LIQUID && healthFraction <= 0.30F)
            return BastionDeBroteEntity.State.TRANSFORM_LIQUID_TO_GAS;
        return current;
    }

    /**
     * States that are not transforms are returned as they are.
     */
    public static BastionDeBroteEntity.State completedTransition(BastionDeBroteEntity.State current) {
        return switch (current) {
            case TRANSFORM_SOLID_TO_LIQUID -> BastionDeBroteEntity.State.LIQUID;
            case TRANSFORM_LIQUID_TO_GAS -> BastionDeBroteEntity.State.GAS;
            default -> current;
        };
    }
}
