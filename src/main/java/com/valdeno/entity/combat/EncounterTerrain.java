/*
 * Movement and hazard checks for bosses, run against the world's block colliders. floor casts a
 * short downward ray to find ground. safeStep sweeps the entity's box along a step and, for
 * grounded movers out of water, probes ground under four footprint corners. groundStep retries a
 * failed step raised by 0.6 so stairs can be climbed, and flightStep feeds safeStep into
 * FlightRecovery.chooseStep. sidestep, hazardCanReach and incomingProjectile use the same geometry
 * for dodging and targeting.
 */
package com.valdeno.entity.combat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Terrain and hazard-spatial policies shared by boss controllers. */
public final class EncounterTerrain {
    private EncounterTerrain() {}

    public static Optional<Vec3> floor(ServerLevel level, LivingEntity self,
            Vec3 point, double searchDepth) {
        // An unloaded chunk gives empty instead of being read, so callers treat the spot as having
        // no floor.
        if (!level.hasChunkAt(BlockPos.containing(point))) return Optional.empty();
        // The ray starts 0.75 above the point, so a point sunk into a block still finds its top:
        // at y 64.5 inside a block topped at 65, the ray runs from 65.25 and hits at 65.
        Vec3 start = point.add(0.0, 0.75, 0.0);
        Vec3 end = point.add(0.0, -searchDepth, 0.0);
        HitResult hit = level.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
        // The result is the exact surface point that was hit, not a block position.
        return hit.getType() == HitResult.Type.MISS
                ? Optional.empty()
                : Optional.of(hit.getLocation());
    }

    public static boolean safeStep(ServerLevel level, LivingEntity self,
            Vec3 step, boolean airborne) {
        if (!level.hasChunkAt(BlockPos.containing(self.position().add(step)))) return false;
        // The box is shrunk by 0.04 so that merely touching a face does not count as a collision.
        boolean startClear = level.noCollision(self,
                self.getBoundingBox().deflate(0.04));
        // The swept-box test runs only when the start is clear, so an entity already overlapping
        // blocks is not rejected by it.
        if (startClear && !level.noCollision(self,
                self.getBoundingBox().expandTowards(step).deflate(0.04))) return false;
        if (airborne || self.isInWater()) return true;
        // Corner probes sit at ±r from the target; width 2.0 gives r 0.76. A corner with no ground
        // within 1.4 below the feet rejects the step.
        double r = self.getBbWidth() * 0.38;
        Vec3 target = self.position().add(step);
        for (double x : new double[]{-r, r}) {
            for (double z : new double[]{-r, r}) {
                if (floor(level, self, target.add(x, 0.0, z), 1.4).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Grounded movement may ascend one stair-height only if every corner of its
     * footprint lands on supporting terrain within the allowed rise and drop. */
    public static boolean groundStep(ServerLevel level, LivingEntity self, Vec3 step) {
        if (safeStep(level, self, step, false)) return true;
        if (!level.hasChunkAt(BlockPos.containing(self.position().add(step)))) return false;
        // Largest rise allowed per step, used for both the raised ceiling sweep and the corner
        // rise check.
        double lift = 0.6;
        boolean ceilingClear = level.noCollision(self,
                self.getBoundingBox().move(0.0, lift, 0.0).expandTowards(step).deflate(0.04));
        if (!ceilingClear) return false;
        double r = self.getBbWidth() * 0.38;
        Vec3 target = self.position().add(step);
        for (double x : new double[]{-r, r}) {
            for (double z : new double[]{-r, r}) {
                Optional<Vec3> support = floor(level, self, target.add(x, 0.0, z), 1.4);
                // Each corner must land from 0.6 above to 1.1 below the feet: with feet at 64,
                // support at 64.5 passes, but support at 65 fails.
                if (support.isEmpty()
                        || support.get().y - self.getY() > lift
                        || self.getY() - support.get().y > 1.1) return false;
            }
        }
        return true;
    }

    /** Picks the first collision-free flight step, falling back to partial axis steps. */
    public static Vec3 flightStep(ServerLevel level, LivingEntity self, Vec3 wanted) {
        // airborne=true makes safeStep check only collisions and skip the floor probes; if no
        // candidate is clear, the result is a zero vector.
        FlightRecovery.Step step = FlightRecovery.chooseStep(wanted.x, wanted.y, wanted.z,
                candidate -> safeStep(level, self,
                        new Vec3(candidate.x(), candidate.y(), candidate.z()), true));
        return new Vec3(step.x(), step.y(), step.z());
    }

    /** A hazard can reach its victim if a ray from one of several heights at the
     * destination to the nearest point of the victim's AABB is unobstructed. */
    public static boolean hazardCanReach(ServerLevel level, Entity hazard,
            Vec3 destination, LivingEntity target, double hazardHeight) {
        // Heights are 0.35, 0.85 and 1.45, each capped at hazardHeight, so hazardHeight 0.5 gives
        // 0.35, 0.5, 0.5.
        for (double oy : new double[]{0.35, 0.85, Math.min(1.45, hazardHeight)}) {
            Vec3 start = destination.add(0.0, Math.min(oy, hazardHeight), 0.0);
            AABB body = target.getBoundingBox();
            // The end point is the target box point nearest the destination horizontally, with its
            // height inset 0.05 from the top and bottom faces.
            Vec3 end = new Vec3(
                    Math.max(body.minX, Math.min(body.maxX, destination.x)),
                    Math.max(body.minY + 0.05, Math.min(body.maxY - 0.05, start.y)),
                    Math.max(body.minZ, Math.min(body.maxZ, destination.z)));
            if (level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, hazard)).getType() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /** Selects a safe sideways step, trying the opposite side if needed.
     * Returning ZERO means neither side is safe. */
    public static Vec3 sidestep(ServerLevel level, LivingEntity self,
            LivingEntity target, double speed, int lateralDirection, boolean airborne) {
        Vec3 toward = target.position().subtract(self.position());
        // (-z, x) turns the horizontal direction toward the target by 90 degrees;
        // lateralDirection's sign chooses the side.
        Vec3 side = new Vec3(-toward.z, 0.0, toward.x).normalize().scale(speed * lateralDirection);
        // Returns zero when the target is straight above or below, or when speed times
        // lateralDirection is under 0.1 in size.
        if (side.lengthSqr() < 0.01) return Vec3.ZERO;
        if (safeStep(level, self, side, airborne)) return side;
        Vec3 other = side.scale(-1.0);
        return safeStep(level, self, other, airborne) ? other : Vec3.ZERO;
    }

    /** Detects a visible, non-owned projectile whose path passes through the boss
     * within 1 to 12 ticks; very slow projectiles are ignored. */
    public static boolean incomingProjectile(ServerLevel level, LivingEntity boss) {
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class,
                boss.getBoundingBox().inflate(10.0),
                projectile -> projectile.getOwner() != boss && !projectile.isRemoved())) {
            Vec3 velocity = projectile.getDeltaMovement();
            Vec3 toBoss = boss.getBoundingBox().getCenter().subtract(projectile.position());
            // Skips projectiles slower than 0.15 per tick and any the boss cannot see.
            if (velocity.length() < 0.15 || !boss.hasLineOfSight(projectile)) continue;
            // Ticks until closest approach along a straight line: toBoss (6,0,0) with velocity
            // (1.5,0,0) gives 4.
            double time = toBoss.dot(velocity) / velocity.lengthSqr();
            if (time < 1.0 || time > 12.0) continue;
            // Extrapolates in a straight line, with no gravity or drag, and counts a hit inside
            // the box grown by 0.4.
            Vec3 closest = projectile.position().add(velocity.scale(time));
            if (boss.getBoundingBox().inflate(0.4).contains(closest)) return true;
        }
        return false;
    }
}
