// Stand-in for Minecraft's net.minecraft.client.particle.Particle, written for Valdeno: only the members the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;

/**
 * A client particle: it moves by its velocity, falls by its gravity, slows by its friction and is
 * removed once its age passes its lifetime.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    // A second, unless the particle sets its own.
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    /** The given velocity, spread a little at random (the way the game scatters a burst). */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (level.getRandom().nextDouble() * 2.0 - 1.0) * 0.04;
        this.yd = yd + (level.getRandom().nextDouble() * 2.0 - 1.0) * 0.04;
        this.zd = zd + (level.getRandom().nextDouble() * 2.0 - 1.0) * 0.04;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    // With physics, the particle stops on any axis whose next block blocks motion.
    private void move(double dx, double dy, double dz) {
        if (hasPhysics) {
            if (blocked(x + dx, y, z)) dx = xd = 0.0;
            onGround = dy < 0.0 && blocked(x, y + dy, z);
            if (onGround || dy > 0.0 && blocked(x, y + dy, z)) dy = yd = 0.0;
            if (blocked(x, y, z + dz)) dz = zd = 0.0;
        }
        x += dx;
        y += dy;
        z += dz;
    }

    private boolean blocked(double x, double y, double z) {
        return level.getBlockState(BlockPos.containing(x, y, z)).blocksMotion();
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** The light where the particle is; the stand-in level keeps one raw brightness for block and sky light. */
    protected int getLightCoords(float partialTick) {
        int light = level.getMaxLocalRawBrightness(BlockPos.containing(x, y, z));
        return LightCoordsUtil.pack(light, light);
    }
}
