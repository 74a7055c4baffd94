// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Targets whatever last hurt the mob, once per hit. */
public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreLineOfSight();
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true, false);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // This stub leaves out Minecraft's check that ignores a player attacker while the
        // universal anger game rule is on.
        LivingEntity attacker = this.mob.getLastHurtByMob();
        if (attacker == null || this.mob.getLastHurtByMobTimestamp() == this.timestamp) return false;
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        return this.canAttack(attacker, HURT_BY_TARGETING);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        super.start();
    }
}
