/*
 * Forms a vertical stack of up to three camouflaged members during tree bedtime. tryGather or
 * startRoot makes a root at tree level 0. While it is camouflaged, the root's tick recruits the
 * nearest free neighbor by writing the UUID of the stack's top member into that neighbor's
 * supportId. The neighbor's joinTick walks it to that support, plays the rise action and, once it
 * lands on top, camouflages it at the next level. Raised members keep checking the member below
 * them, and leave sends a raised member back to nearby ground.
 */
package com.valdeno.entity.tocon;

import com.valdeno.entity.ecosystem.system.BlockCamouflage;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ToconTreeBehavior {
    private final ToconEntity owner;
    /**
     * supportId is the member this mob is climbing onto. waitingJoiner is the mob this root last
     * recruited; it blocks new recruiting until that mob arrives or drops out.
     */
    private UUID supportId, waitingJoiner;
    /**
     * remaining is the tick budget for one climb, set to 160 on recruiting. cooldown blocks
     * tryGather while it is positive; it is 900 after a stack forms or is left.
     */
    private int remaining, cooldown = 40;
    private boolean rising;
    ToconTreeBehavior(ToconEntity owner) { this.owner = owner; }
    boolean isJoining() { return supportId != null; }
    /**
     * Clears both the climb and the awaited recruit, unlike cancelJoining.
     */
    void reset() { supportId = waitingJoiner = null; rising = false; cooldown = 40; owner.treeLevel(-1); owner.treeCrown(false); }
    /**
     * Resets the animation only if the rise action is still playing, so other actions are left
     * untouched.
     */
    void cancelJoining() { supportId = null; remaining = 0; rising = false; if (owner.getVisualAction().equals("stack_rise")) owner.begin("idle", 0); cooldown = 40; }
    boolean tryGather(ServerLevel world) {
        // The modulo gives each mob one check every 40 ticks, offset by its id; for example, id 7
        // checks at tickCount 33, 73, 113.
        if (ToconEntity.treeBedtime(world) && cooldown <= 0 && (owner.tickCount + owner.getId()) % 40 == 0 && owner.availableForTree()) {
            // Only the visible candidate with the lowest entity id starts the tree.
            for (ToconEntity other : world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(6.0), e -> e != owner && e.availableForTree() && owner.hasLineOfSight(e))) if (other.getId() < owner.getId()) return false;
            return startRoot(world);
        }
        return false;
    }
    boolean startRoot(ServerLevel world) {
        if (!ToconEntity.treeBedtime(world) || !owner.availableForTree() || !owner.onGround()) return false;
        // Refuses if any living member within 6 blocks already holds a tree level.
        if (!world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(6.0), e -> e != owner && e.isAlive() && e.getTreeLevel() >= 0).isEmpty()) return false;
        var neighbors = world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(6.0), e -> e != owner && e.availableForTree() && e.onGround() && owner.hasLineOfSight(e));
        // Needs at least two grounded, visible and available neighbors, and the camouflage must
        // start before level 0 is claimed.
        if (neighbors.size() < 2 || !owner.startCamouflage(600)) return false;
        owner.treeLevel(0); cooldown = 900; return true;
    }
    boolean tick(ServerLevel world) {
        if (cooldown > 0) cooldown--;
        if (supportId != null) return joinTick(world);
        int level = owner.getTreeLevel(); if (level < 0) return false;
        // The idle action ends membership.
        if (owner.getVisualAction().equals("idle")) { leave(); return false; }
        // Once bedtime ends the member is woken, but the rest of this tick still runs.
        if (!ToconEntity.treeBedtime(world)) owner.wakeFromTree();
        BlockCamouflage.freeze(owner);
        // Every 10 ticks a raised member confirms that its support is still under it. The crown is
        // set only for level 2 on level 1 on level 0, which is a full stack.
        if (level > 0 && owner.tickCount % 10 == 0) {
            ToconEntity lower = below(world);
            if (lower == null) { owner.treeLevel(-1); owner.treeCrown(false); return false; }
            owner.treeCrown(level == 2 && lower.getTreeLevel() == 1 && lower.tree.below(world) != null);
        }
        if (ToconEntity.treeBedtime(world) && level == 0 && owner.isCamouflaged() && owner.safeForGathering() && (owner.tickCount + owner.getId()) % 20 == 0) recruit(world);
        return true;
    }
    /**
     * A match must be exactly one level lower, with its top within 0.02 of this mob's feet and
     * under 0.1 off on each horizontal axis.
     */
    private ToconEntity below(ServerLevel world) { return world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(0.05, 1.1, 0.05), e -> e != owner && e.isAlive() && e.isCamouflaged() && e.getTreeLevel() == owner.getTreeLevel() - 1 && Math.abs(e.getBoundingBox().maxY - owner.getY()) < 0.02 && Math.abs(e.getX() - owner.getX()) < 0.1 && Math.abs(e.getZ() - owner.getZ()) < 0.1).stream().findFirst().orElse(null); }
    private void recruit(ServerLevel world) {
        // No new joiner is chosen while the last recruit is alive and still climbing or entering
        // camouflage.
        if (waitingJoiner != null) { if (world.getEntity(waitingJoiner) instanceof ToconEntity joiner && (joiner.isAlive() && (joiner.tree.supportId != null || joiner.getVisualAction().equals("camouflage_enter")))) return; waitingJoiner = null; }
        // Find the highest member of this stack; the next joiner climbs onto it.
        ToconEntity top = owner;
        for (ToconEntity member : world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(0.1, 2.1, 0.1), e -> e.isAlive() && e.isCamouflaged() && e.getTreeLevel() >= 0 && Math.abs(e.getX() - owner.getX()) < 0.1 && Math.abs(e.getZ() - owner.getZ()) < 0.1)) if (member.getTreeLevel() > top.getTreeLevel()) top = member;
        // Levels run from 0 to 2, so a top member at level 2 means the stack is full.
        if (top.getTreeLevel() >= 2) return;
        // The cell sits on top of the highest member and must be free of blocks and living
        // entities; shrinking it by 1.0E-5 lets faces that only touch pass.
        AABB cell = BlockCamouflage.DIMENSIONS.makeBoundingBox(top.getX(), top.getBoundingBox().maxY, top.getZ());
        if (!world.noCollision(top, cell.deflate(1.0E-5)) || !world.getEntities(top, cell.deflate(1.0E-5), e -> e.isAlive()).isEmpty()) return;
        ToconEntity joiner = world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(6.0), e -> e != owner && e.availableForTree() && e.onGround() && e.tree.supportId == null && owner.hasLineOfSight(e)).stream().min(Comparator.comparingDouble(owner::distanceToSqr)).orElse(null);
        if (joiner == null) return;
        // The recruit's target is the current top member, not this root.
        waitingJoiner = joiner.getUUID(); joiner.tree.supportId = top.getUUID(); joiner.tree.remaining = 160; joiner.tree.rising = false; joiner.resetRoute();
    }
    private boolean joinTick(ServerLevel world) {
        // remaining is decremented inside this check, and a support farther than 10 blocks
        // (squared distance 100) aborts the climb.
        if (!ToconEntity.treeBedtime(world) || !(world.getEntity(supportId) instanceof ToconEntity support) || !support.isAlive() || !support.isCamouflaged() || support.getTreeLevel() < 0 || support.getTreeLevel() >= 2 || !owner.safeForGathering() || --remaining <= 0 || owner.distanceToSqr(support) > 100.0) { cancelJoining(); owner.resetRoute(); return false; }
        double dx = support.getX() - owner.getX(), dz = support.getZ() - owner.getZ(), horizontal = Math.sqrt(dx * dx + dz * dz), top = support.getBoundingBox().maxY;
        if (!rising) {
            // Routes to a point 1.5 blocks short of the support at its ground height; for example,
            // a level-1 support at Y 65 gives an approach point at Y 64.
            if (horizontal > 2.15) { Vec3 approach = new Vec3(support.getX() - dx / horizontal * 1.5, support.getY() - support.getTreeLevel(), support.getZ() - dz / horizontal * 1.5); owner.routeTo(approach, 0.95, 20); }
            else if (owner.onGround()) { owner.begin("stack_rise", 90); rising = true; }
            return true;
        }
        // An interrupted rise action abandons the climb.
        if (!owner.getVisualAction().equals("stack_rise")) { cancelJoining(); return false; }
        // Landed on top of the support: settle and become the next tree level.
        if (horizontal < 0.18 && owner.onGround() && Math.abs(owner.getY() - top) < 0.03) {
            // Matches the support's facing, takes the next level and ends the climb. A failed
            // camouflage abandons the climb instead.
            if (owner.startCamouflage(600)) { owner.setYRot(support.getYRot()); owner.setYBodyRot(support.yBodyRot); owner.setYHeadRot(support.getYHeadRot()); owner.treeLevel(support.getTreeLevel() + 1); supportId = null; rising = false; cooldown = 900; } else cancelJoining();
            return true;
        }
        // Pushes straight up until 0.08 above the top, then drifts in at 0.16 per tick; once
        // centered it keeps only vertical motion.
        if (owner.getY() < top + 0.08 && horizontal > 0.18) owner.setDeltaMovement(new Vec3(0.0, 0.26, 0.0));
        else if (horizontal > 0.18) owner.setDeltaMovement(new Vec3(dx / horizontal * 0.16, 0.08, dz / horizontal * 0.16));
        else owner.setDeltaMovement(new Vec3(0.0, owner.getDeltaMovement().y, 0.0));
        return true;
    }
    void leave() {
        int level = owner.getTreeLevel(); owner.treeLevel(-1); owner.treeCrown(false); cooldown = 900;
        // The root simply stops. Raised members rest and look for ground to walk to.
        if (level <= 0) return; owner.restAfterGathering(); owner.resetRoute();
        // Assumes one block per level; for example, level 2 at Y 66 gives ground at Y 64.
        double ground = owner.getY() - level;
        for (Vec3 offset : new Vec3[]{new Vec3(2,0,0), new Vec3(-2,0,0), new Vec3(0,0,2), new Vec3(0,0,-2)}) {
            Vec3 target = new Vec3(owner.getX() + offset.x, ground, owner.getZ() + offset.z);
            BlockPos pos = BlockPos.containing(target);
            // Takes the first offset with a loaded chunk, a sturdy floor and room for the mob's
            // box; if none qualifies, no route is set.
            if (owner.level().hasChunkAt(pos) && owner.level().getBlockState(pos.below()).isFaceSturdy(owner.level(), pos.below(), Direction.UP) && owner.level().noCollision(owner, owner.getType().getDimensions().makeBoundingBox(target))) { owner.routeTo(target, 0.8, 40); return; }
        }
    }
}
