// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Targets the nearest entity of a class that passes the combat checks; looks on average once per interval. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;
    private final Class<T> targetType;
    private final int randomInterval;
    private final TargetingConditions.Selector selector;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        // Minecraft stores half the given interval here, rounded up. This stub keeps it whole, so
        // with the default of 10, a search runs on about one call in 10 rather than one in 5.
        this.randomInterval = randomInterval;
        this.selector = selector;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) return false;
        this.findTarget();
        return this.target != null;
    }

    private void findTarget() {
        this.target = null;
        if (!(this.mob.level() instanceof ServerLevel level)) return;
        double range = this.getFollowDistance();
        // The range follows the mob's current follow range, as the attribute may change.
        TargetingConditions conditions = TargetingConditions.forCombat().range(range).selector(this.selector);
        double best = Double.MAX_VALUE;
        for (T candidate : level.getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0, range),
                candidate -> conditions.test(level, this.mob, candidate))) {
            double distance = this.mob.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                this.target = candidate;
            }
        }
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }
}
