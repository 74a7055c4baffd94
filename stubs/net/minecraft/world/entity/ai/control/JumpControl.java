// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.JumpControl, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** A jump asked for during a tick is passed to the mob once, on the next control tick. */
public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        this.jump = true;
    }

    public void tick() {
        this.mob.setJumping(this.jump);
        this.jump = false;
    }
}
