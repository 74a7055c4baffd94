// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.FlyingMoveControl, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves a flying mob in three dimensions toward its wanted position, at FLYING_SPEED in the air. */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            if (!this.hoversInPlace) this.mob.setNoGravity(false);
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        this.operation = Operation.WAIT;
        this.mob.setNoGravity(true);
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yaw, 90.0F));
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(
                this.mob.onGround() ? Attributes.MOVEMENT_SPEED : Attributes.FLYING_SPEED));
        this.mob.setSpeed(speed);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
            float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
            this.mob.setXRot(this.rotlerp(this.mob.getXRot(), pitch, this.maxTurn));
            this.mob.setYya(dy > 0.0 ? speed : -speed);
        }
    }
}
