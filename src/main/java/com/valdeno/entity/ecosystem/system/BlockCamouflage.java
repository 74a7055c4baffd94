/*
 * Helpers for mobs that fold into a block-sized shape. anchor snaps a mob to the centre of its
 * block cell and then squares and stills it through holdFacing and freeze. canUnfold checks
 * whether the mob has room to return to its full scaled size. Both checks treat terrain and live,
 * non-spectator entities as blockers.
 */
package com.valdeno.entity.ecosystem.system;

import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BlockCamouflage {
    /**
     * A fixed 1x1x1 box that ignores mob scale, with the eye at 0.65, inside the box.
     */
    public static final EntityDimensions DIMENSIONS = EntityDimensions.fixed(1.0F, 1.0F).withEyeHeight(0.65F);
    private BlockCamouflage() {}

    /**
     * Keeps Y and centres X and Z on the current block. A mob at x=3.8 goes to 3.5, and one at
     * x=-0.2 has block -1, so it goes to -0.5.
     */
    public static boolean anchor(PathfinderMob mob) {
        double x = mob.blockPosition().getX() + 0.5;
        double z = mob.blockPosition().getZ() + 0.5;
        AABB cell = DIMENSIONS.makeBoundingBox(x, mob.getY(), z);
        // Shrinking by 1.0E-5 lets the cell touch the floor and neighbouring blocks at its faces
        // without those counting as collisions.
        AABB interior = cell.deflate(1.0E-5);
        // On refusal nothing has been moved, rotated or frozen yet.
        if (!mob.level().noCollision(mob, interior) || occupied(mob, interior)) return false;
        mob.setPos(x, mob.getY(), z);
        // Rounds yaw to the nearest multiple of 90: 130/90≈1.44 gives 90, and 140/90≈1.56 gives
        // 180.
        mob.setYRot(Math.round(mob.getYRot() / 90.0F) * 90.0F);
        holdFacing(mob);
        freeze(mob);
        return true;
    }

    public static boolean canUnfold(PathfinderMob mob) {
        // The box the mob would have when unfolded: its type's base size scaled by age and scale,
        // placed at its current position.
        AABB unfolded = mob.getType().getDimensions().scale(mob.getAgeScale() * mob.getScale())
                .makeBoundingBox(mob.position());
        // A camouflaged ToCon directly below is the mob's support, so it does
        // not count as blocking the unfold.
        return mob.level().noCollision(mob, unfolded.deflate(1.0E-5))
                && !occupiedExceptSupport(mob, unfolded.inflate(1.0E-4))
                && !occupiedExceptSupport(mob, mob.getBoundingBox().inflate(1.0E-4));
    }

    /**
     * Finds any live, non-spectator entity touching the box. The only one ignored is a camouflaged
     * ToCon whose top is within 0.02 of the mob's feet and whose centre is within 0.1 in X and in
     * Z.
     */
    private static boolean occupiedExceptSupport(PathfinderMob mob, AABB box) {
        return !mob.level().getEntities(mob, box, e -> e instanceof LivingEntity && e.isAlive()
                && !e.isSpectator() && (!(e instanceof ToconEntity lower)
                || !lower.isCamouflaged()
                || Math.abs(lower.getBoundingBox().maxY - mob.getY()) >= 0.02
                || Math.abs(lower.getX() - mob.getX()) >= 0.1
                || Math.abs(lower.getZ() - mob.getZ()) >= 0.1)).isEmpty();
    }

    private static boolean occupied(PathfinderMob mob, AABB box) {
        return !mob.level().getEntities(mob, box, e -> e instanceof LivingEntity && e.isAlive()
                && !e.isSpectator()).isEmpty();
    }

    public static void freeze(PathfinderMob mob) {
        mob.getNavigation().stop();
        mob.getMoveControl().setWait();
        mob.setZza(0.0F);
        mob.setXxa(0.0F);
        mob.setJumping(false);
        // Only horizontal velocity is cleared, so a frozen mob can still fall or settle.
        mob.setDeltaMovement(new Vec3(0.0, mob.getDeltaMovement().y, 0.0));
    }

    public static void holdFacing(PathfinderMob mob) {
        mob.setXRot(0.0F);
        // Current and previous yaw are set to the same value, so rendering has nothing to
        // interpolate and the mob shows no turn.
        mob.yHeadRot = mob.yHeadRotO = mob.getYRot();
        mob.yBodyRot = mob.yBodyRotO = mob.getYRot();
    }
}
