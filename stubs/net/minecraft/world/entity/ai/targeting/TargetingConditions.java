// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** The checks a goal makes before it picks a living entity to target or to look at. */
public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Selector selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, LivingEntity source, LivingEntity target) {
        if (source == target || !target.isAlive() || target.isSpectator()) return false;
        if (this.selector != null && !this.selector.test(target, level)) return false;
        if (source == null) return true;
        if (this.isCombat && !source.canAttack(target)) return false;
        if (this.range > 0.0) {
            // Closer than two blocks always counts as in range.
            double reach = Math.max(this.range, 2.0);
            if (source.distanceToSqr(target) > reach * reach) return false;
        }
        return !(this.checkLineOfSight && source instanceof Mob mob && !mob.hasLineOfSight(target));
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
