// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/** Base of the goals that choose the mob's attack target; keeps it while it stays valid. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    protected LivingEntity targetMob;
    // How long a target out of sight is kept, in ticks.
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;
    // 0 = not checked, 1 = reachable, 2 = unreachable; re-checked when reachCacheTime runs out.
    private int reachCache;
    private int reachCacheTime;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) target = this.targetMob;
        // Unlike Minecraft, this stub does not drop a target that is on the mob's own team.
        if (target == null || !target.isAlive() || target.isSpectator() || !this.mob.canAttack(target)) return false;
        double range = this.getFollowDistance();
        if (this.mob.distanceToSqr(target) > range * range) return false;
        if (this.mustSee) {
            if (this.mob.hasLineOfSight(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > this.unseenMemoryTicks) {
                return false;
            }
        }
        this.mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        this.reachCache = 0;
        this.reachCacheTime = 0;
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.targetMob = null;
    }

    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        // Unlike Minecraft, this stub does not reject a target standing outside the mob's
        // restricted home area.
        if (target == null || !(this.mob.level() instanceof ServerLevel level) || !conditions.test(level, this.mob, target)) {
            return false;
        }
        if (this.mustReach) {
            if (--this.reachCacheTime <= 0) this.reachCache = 0;
            if (this.reachCache == 0) this.reachCache = this.canReach(target) ? 1 : 2;
            if (this.reachCache == 2) return false;
        }
        return true;
    }

    private boolean canReach(LivingEntity target) {
        this.reachCacheTime = 10 + this.mob.getRandom().nextInt(5);
        Path path = this.mob.getNavigation().createPath(target, 0);
        if (path == null || path.getEndNode() == null) return false;
        Node end = path.getEndNode();
        int dx = end.x - target.getBlockX();
        int dz = end.z - target.getBlockZ();
        return dx * dx + dz * dz <= 2.25;
    }
}
