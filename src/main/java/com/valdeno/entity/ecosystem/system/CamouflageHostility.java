/*
 * Decides how hostile mobs treat ToCons and lantern snails. A ToCon is hidden while camouflaged
 * and a snail while in its shell. A monster notices a hidden one only within 2.5 blocks, or when
 * that creature hurt it within the last 80 ticks. ForestTargetGoal scans at most once per 20 ticks
 * for the nearest noticeable, visible, attackable forest creature within the search range. It
 * releases the target once it can no longer be noticed. huntsForestCreatures accepts monsters
 * except creepers, endermen, piglins, zombified piglins and wardens.
 */
package com.valdeno.entity.ecosystem.system;

import com.valdeno.entity.ecosystem.LanternSnailEntity;
import com.valdeno.entity.tocon.ToconEntity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;

public final class CamouflageHostility {
    private CamouflageHostility() {}
    public static final double EXPOSED_RANGE = 12;
    public static final double HIDDEN_RANGE = 2.5;
    public static boolean isForestCreature(LivingEntity entity) {
        return entity instanceof ToconEntity || entity instanceof LanternSnailEntity;
    }
    public static boolean isHidden(LivingEntity entity) {
        return entity instanceof ToconEntity tocon && tocon.isCamouflaged()
                || entity instanceof LanternSnailEntity snail && snail.isInShell();
    }
    public static boolean canNotice(Mob hostile, LivingEntity target) {
        // Creepers never notice ToCons, hidden or exposed.
        if (hostile instanceof Creeper && target instanceof ToconEntity) return false;
        if (hostile instanceof Enemy && isHidden(target)) {
            // True only if this target was the hostile's last attacker and fewer than 80 ticks
            // have passed. Hurt at tick 100, it still counts at tick 179 and no longer at 180.
            boolean recentAttacker = hostile.getLastHurtByMob() == target
                    && hostile.tickCount - hostile.getLastHurtByMobTimestamp() < 80;
            // The squared comparison uses 6.25, which is 2.5 squared.
            return recentAttacker || hostile.distanceToSqr(target) <= HIDDEN_RANGE * HIDDEN_RANGE;
        }
        // Non-monsters, and targets that are not hidden, pass here; distance limits for them come
        // from the caller.
        return true;
    }
    public static boolean huntsForestCreatures(Mob mob) {
        return mob instanceof Enemy && !(mob instanceof Creeper)
                && mob.getType() != EntityTypes.ENDERMAN
                && mob.getType() != EntityTypes.ZOMBIFIED_PIGLIN
                && mob.getType() != EntityTypes.PIGLIN
                && mob.getType() != EntityTypes.WARDEN;
    }

    public static final class ForestTargetGoal extends TargetGoal {
        /**
         * The tick count at which the next scan may run. It starts at 0, so the first check scans
         * at once.
         */
        private int nextScan;
        public ForestTargetGoal(Mob mob) {
            // With mustSee set, the inherited continue check also drops a target that stays out of
            // sight too long.
            super(mob, true, false);
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        public boolean canUse() {
            // Having a target, waiting out the cooldown or being on a non-server level returns
            // early without touching the cooldown.
            if (mob.getTarget() != null || mob.tickCount < nextScan
                    || !(mob.level() instanceof ServerLevel world)) return false;
            // The cooldown is set before scanning, so an empty scan still waits 20 ticks.
            nextScan = mob.tickCount + 20;
            // The range is the smaller of 12 and the follow range: 16 gives 12, 8 gives 8.
            double range = Math.min(EXPOSED_RANGE,
                    mob.getAttributeValue(Attributes.FOLLOW_RANGE));
            // The box query over-collects at the corners, so the squared-distance filter trims it
            // to a sphere, and the closest survivor becomes the target.
            this.targetMob = world.getEntitiesOfClass(LivingEntity.class,
                    mob.getBoundingBox().inflate(range),
                    entity -> CamouflageHostility.isForestCreature(entity)
                            && entity.isAlive() && !entity.isSpectator()
                            && mob.distanceToSqr(entity) <= range * range
                            && CamouflageHostility.canNotice(mob, entity)
                            && mob.canAttack(entity)
                            && mob.hasLineOfSight(entity))
                    .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
            return this.targetMob != null;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = mob.getTarget();
            // Rechecked each tick, so a creature that hides while over 2.5 blocks away is dropped.
            // A non-forest target set by another goal also ends this goal.
            return target != null && CamouflageHostility.isForestCreature(target)
                    && CamouflageHostility.canNotice(mob, target) && super.canContinueToUse();
        }

        @Override
        public void start() {
            // targetMob was chosen in canUse, and start hands it to the mob before the base start
            // runs.
            mob.setTarget(this.targetMob);
            super.start();
        }
    }
}
