package com.valdeno.entity.bat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * Limits how fast the body yaw turns toward the move target, drives the
 * vertical speed from the height error, and scales forward thrust by the
 * remaining horizontal distance and by how well the yaw is aligned with
 * the direction to the target.
 */
final class DeepDarkBatFlightControl extends FlyingMoveControl {
    DeepDarkBatFlightControl(DeepDarkBatEntity bat) {
        super(bat, 12, true);
    }

    @Override
    public void tick() {
        boolean movingToTarget = operation == MoveControl.Operation.MOVE_TO;
        // Yaw is read before super.tick() so the turn it makes can be capped at 8 degrees per
        // tick.
        float previousYaw = mob.getYRot();
        super.tick();
        if (!movingToTarget) return;

        mob.setYRot(Mth.approachDegrees(previousYaw, mob.getYRot(), 8.0F));
        float throttle = mob.getSpeed();
        double verticalError = wantedY - mob.getY();
        // Gain 1.8: a 0.5 block height error gives 0.9 of throttle. Vertical speed saturates at
        // about 0.56 blocks.
        mob.setYya(throttle * (float) Mth.clamp(verticalError * 1.8, -1.0, 1.0));

        double distance = Math.hypot(wantedX - mob.getX(), wantedZ - mob.getZ());
        double desiredYaw = Math.toDegrees(Math.atan2(wantedZ - mob.getZ(), wantedX - mob.getX())) - 90.0;
        double alignment = Math.max(0.0, Math.cos(Math.toRadians(
            Mth.wrapDegrees((float) desiredYaw - mob.getYRot()))));
        // Thrust ramps down inside 0.9 blocks and is zero when the target is 90 degrees or more
        // off the heading. At 0.45 blocks and fully aligned, it is half throttle.
        mob.setZza(throttle * (float) (Math.min(1.0, distance / 0.9) * alignment));
    }
}
