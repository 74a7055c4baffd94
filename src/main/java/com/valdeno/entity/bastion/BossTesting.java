package com.valdeno.entity.bastion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Creative-mode exemptions used when testing the boss. */
public final class BossTesting {
    public static final String CREATIVE_TEST_TAG = "valdeno_boss_test";
    private BossTesting() {}

    /** Targeting requires the debug tag because ordinary Creative players are aggro-immune.
     * Spectators are always excluded. */
    public static boolean canEngage(Player p) {
        // Survival and Adventure players are always engageable. Creative players are engageable
        // only when they carry the tag.
        return !p.isSpectator() && (!p.isCreative() || p.entityTags().contains(CREATIVE_TEST_TAG));
    }

    /** Creative players cannot be damaged. */
    public static boolean canDamage(LivingEntity target) {
        // This ignores the test tag, so tagged Creative testers are targeted but never hurt.
        return !(target instanceof Player p && p.isCreative());
    }
}
