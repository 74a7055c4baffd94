// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity's width, height and eye height; fixed dimensions ignore scaling. */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    private static float defaultEyeHeight(float height) {
        return height * 0.85F;
    }

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, defaultEyeHeight(height), false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, defaultEyeHeight(height), true);
    }

    public EntityDimensions scale(float factor) {
        if (fixed || factor == 1.0F) return this;
        return new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }

    /** The box standing on the given point, centred on it horizontally. */
    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
