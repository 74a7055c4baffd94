/*
 * Runs one deer's herd step. It collects nearby burrow deer, then joins, keeps or founds a herd; a
 * founder uses its own UUID as the herd id. It settles one leader among the herd members it can
 * see and lets that leader wait for stragglers. Followers head for a formation slot around the
 * leader, or to the leader's own spot when the slot has no footing. Herd size and leadership are
 * judged only from this deer's neighbourhood.
 */
package com.valdeno.entity.ecosystem.system;

import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DeerHerd {
    private DeerHerd() {}

    /**
     * 12 blocks, squared.
     */
    private static final double JOIN_DISTANCE_SQ = 144;
    /**
     * 11 blocks, squared.
     */
    private static final double REGROUP_DISTANCE_SQ = 121;

    public static void update(ServerLevel world, BurrowDeerEntity deer) {
        int maxPopulation = ConfigManager.get().ecosystem.deerHerdPopulationLimit;
        // The box reaches 18 on each side. The filter keeps deer within 18 blocks (324 squared)
        // and under 7 blocks vertically, skipping deer without AI.
        List<BurrowDeerEntity> local = world.getEntitiesOfClass(BurrowDeerEntity.class,
                deer.getBoundingBox().inflate(18),
                d -> d.isAlive() && !d.isNoAi()
                        && Math.abs(d.getY() - deer.getY()) < 7
                        && d.distanceToSqr(deer) <= 324);
        // The deer is added if the filter dropped it, for example when it has no AI, so it always
        // counts toward its own herd.
        if (!local.contains(deer)) local.add(deer);
        UUID herd = deer.getHerdId();
        long currentMembers = herd == null ? 0 : groupSize(local, herd);
        // A deer with no herd, or alone in its herd here, joins the nearest visible herded deer
        // within 12 blocks whose herd has fewer local members than the limit. With a limit of 6, a
        // herd showing 6 is skipped.
        if (herd == null || currentMembers <= 1) {
            BurrowDeerEntity neighboringGroup = local.stream()
                    .filter(d -> d != deer && d.getHerdId() != null
                            && d.distanceToSqr(deer) <= JOIN_DISTANCE_SQ
                            && deer.hasLineOfSight(d)
                            && groupSize(local, d.getHerdId()) < maxPopulation)
                    .min(Comparator.comparingDouble(deer::distanceToSqr)).orElse(null);
            if (neighboringGroup != null) {
                herd = neighboringGroup.getHerdId();
                deer.assignHerd(herd);
            } else if (herd == null) {
                herd = deer.getUUID();
                deer.assignHerd(herd);
            }
        }

        List<BurrowDeerEntity> members = new ArrayList<>();
        for (BurrowDeerEntity other : local) if (herd.equals(other.getHerdId())) members.add(other);
        if (members.isEmpty()) return;
        // Sorting by UUID text gives the same order on each update for the same members, so the
        // fallback leader and the slots stay stable.
        members.sort(Comparator.comparing(d -> d.getUUID().toString()));
        // A deer already flagged as leader keeps the role; if several are flagged, the first in
        // sort order wins. Otherwise the lowest UUID string leads, and the loop below clears the
        // flag on every other member.
        BurrowDeerEntity leader = members.stream().filter(BurrowDeerEntity::isHerdLeader).findFirst()
                .orElse(members.stream().findFirst().orElse(null));
        if (leader == null) return;
        for (BurrowDeerEntity member : members) member.setHerdLeader(member == leader);

        // Only the leader runs this, and only while it is not already waiting; burrowed and
        // courting members are ignored.
        if (deer == leader && members.size() > 1 && !leader.waitingForHerd()) {
            for (BurrowDeerEntity member : members) {
                if (member == leader || member.isBurrowed() || member.isCourting()) continue;
                double distance = member.distanceToSqr(leader);
                // Only members between 11 and 18 blocks away make the leader wait.
                if (distance > REGROUP_DISTANCE_SQ && distance < 324) {
                    leader.waitForStragglers();
                    break;
                }
            }
        }

        if (deer != leader && deer.canFollowHerd()) {
            // The slot is the index in the sorted list, and the leader's index is never handed to
            // a follower.
            int slot = members.indexOf(deer);
            Vec3 destination = leader.position().add(formationOffset(slot, false,
                    ConfigManager.get().ecosystem.deerHerdSpacing,
                    leader.getUUID().getLeastSignificantBits()));
            // Fall back to the leader's position when the formation slot has
            // no safe footing.
            Vec3 safeDestination = findSafeLanding(world, destination);
            deer.followHerdLeader(leader, safeDestination != null ? safeDestination : leader.position());
        }
    }

    private static int groupSize(List<BurrowDeerEntity> near, UUID herd) {
        int count = 0;
        for (BurrowDeerEntity d : near) if (herd.equals(d.getHerdId())) count++;
        return count;
    }

    /**
     * Slot n turns by n*2.39996 rad, plus a per-leader rotation of (seed & 0xFF)*0.02454 rad,
     * which ranges up to about 6.26. Adults sit at the spacing plus 1.5 for each full group of
     * five slots. With spacing 3, slot 7 gets radius 3+1*1.5=4.5. Fawns sit at 0.65*spacing,
     * capped at 2.3.
     */
    public static Vec3 formationOffset(int slot, boolean fawn, double spacing, long seed) {
        double angle = slot * 2.399963229728653D + (seed & 0xFFL) * 0.02454369260617026D;
        double radius = fawn ? Math.min(2.3D, spacing * 0.65D) : spacing + (slot / 5) * 1.5D;
        return new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
    }

    /**
     * Tries the target's block, then one up, one down, two up and two down. It skips unloaded
     * chunks and takes the first spot with a solid block below, empty feet and head, and no fluid
     * at the feet. X and Z stay exact while Y snaps to the block.
     */
    private static Vec3 findSafeLanding(ServerLevel world, Vec3 target) {
        BlockPos start = BlockPos.containing(target);
        for (int deltaY : new int[] {0, 1, -1, 2, -2}) {
            BlockPos feet = start.offset(0, deltaY, 0);
            if (!world.hasChunkAt(feet) || !world.hasChunkAt(feet.below())) continue;
            BlockState ground = world.getBlockState(feet.below());
            BlockState body = world.getBlockState(feet);
            BlockState head = world.getBlockState(feet.above());
            if (!ground.getCollisionShape(world, feet.below()).isEmpty()
                    && body.getCollisionShape(world, feet).isEmpty()
                    && head.getCollisionShape(world, feet.above()).isEmpty()
                    && body.getFluidState().isEmpty()) return new Vec3(target.x, feet.getY(), target.z);
        }
        // A null result sends the caller to the leader's position instead.
        return null;
    }
}
