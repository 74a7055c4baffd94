// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MeleeAttackGoal, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Walks to the mob's target and hits it once in reach (the two widths apart plus a little),
 * at most once every 20 ticks; unless told to follow unseen targets, it stops when it loses sight.
 */
public class MeleeAttackGoal extends Goal {
    private static final int ATTACK_INTERVAL = 20;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive() && this.mob.canAttack(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        return this.canUse() && (this.followingTargetEvenIfNotSeen || this.mob.hasLineOfSight(target));
    }

    @Override
    public void start() {
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) return;
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--this.ticksUntilNextPathRecalculation <= 0) {
            this.ticksUntilNextPathRecalculation = 10;
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
        if (this.ticksUntilNextAttack > 0) this.ticksUntilNextAttack--;
        double reach = this.mob.getBbWidth() + target.getBbWidth() + 0.5;
        if (this.ticksUntilNextAttack == 0 && this.mob.distanceToSqr(target) <= reach * reach
                && this.mob.level() instanceof ServerLevel level) {
            this.ticksUntilNextAttack = ATTACK_INTERVAL;
            this.mob.doHurtTarget(level, target);
        }
    }
}
