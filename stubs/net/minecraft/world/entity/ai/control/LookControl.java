// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Turns a mob's head toward a point for two ticks after each setLookAt, then back toward its
 * body; the head never turns more than 75 degrees from the body.
 */
public class LookControl {
    // Defaults of a mob's head: turn speed and pitch limit in degrees per tick, and yaw limit.
    private static final float HEAD_ROT_SPEED = 10.0F;
    private static final float MAX_HEAD_X_ROT = 40.0F;
    private static final float MAX_HEAD_Y_ROT = 75.0F;
    private final Mob mob;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        double y = entity instanceof LivingEntity ? entity.getEyeY()
                : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
        this.setLookAt(entity.getX(), y, entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        // Minecraft takes these limits from the mob's getHeadRotSpeed and getMaxHeadXRot, which
        // kinds may override; this stub always uses 10 and 40 degrees.
        this.setLookAt(x, y, z, HEAD_ROT_SPEED, MAX_HEAD_X_ROT);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /**
     * Minecraft first resets the pitch to zero on each tick; this stub leaves the pitch where the
     * last look left it.
     */
    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getEyeY();
            double dz = this.wantedZ - this.mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                this.mob.setYHeadRot(this.rotateTowards(this.mob.getYHeadRot(), yaw, this.yMaxRotSpeed));
            }
            if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
                float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
                this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), pitch, this.xMaxRotAngle));
            }
        } else {
            this.mob.setYHeadRot(this.rotateTowards(this.mob.getYHeadRot(), this.mob.yBodyRot, HEAD_ROT_SPEED));
        }
        float offset = Mth.wrapDegrees(this.mob.getYHeadRot() - this.mob.yBodyRot);
        // Minecraft clamps the head to the body only while the mob's navigation is still moving;
        // this stub clamps on every tick.
        if (Math.abs(offset) > MAX_HEAD_Y_ROT) {
            this.mob.setYHeadRot(this.mob.yBodyRot + Math.signum(offset) * MAX_HEAD_Y_ROT);
        }
    }

    private float rotateTowards(float from, float to, float maxStep) {
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -maxStep, maxStep);
    }
}
