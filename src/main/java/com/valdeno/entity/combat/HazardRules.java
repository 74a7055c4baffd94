/*
 * Timing constants and pure functions for hazard lifetimes, radius growth and overlap between a
 * cylinder and a box.
 */
package com.valdeno.entity.combat;

/** Pure hazard lifecycle/geometry rules. */
public final class HazardRules {
    public static final int WHIRLPOOL_CAST_TICKS = 24;
    public static final int WHIRLPOOL_LIFE = 64;
    public static final double WHIRLPOOL_RADIUS = 4.5;
    public static final float WHIRLPOOL_MESH_SCALE = 3.9f;
    public static final double TAIL_RADIUS = 5.5;
    public static final float TAIL_MESH_SCALE = 2.9f;
    public static final double BITE_REACH = 4.0;
    public static final float BITE_MESH_SCALE = 1.35f;

    private HazardRules() {}

    public static boolean whirlpoolActive(int age) {
        // The active window is ages 16 to 52 inclusive, inside the 64-tick life.
        return age >= 16 && age <= 52;
    }

    public static double whirlpoolRadius(int age) {
        // The radius grows 0.27 per tick from 0 and reaches the 4.5 cap at age 17; negative ages
        // give 0.
        return Math.min(WHIRLPOOL_RADIUS, Math.max(0, age) * 0.27);
    }

    public static boolean overlaps(double cx, double cy, double cz, double radius,
            double height, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        // The cylinder stands upright from cy to cy+height; a box wholly above or below it cannot
        // overlap.
        if (maxY < cy || minY > cy + height) return false;
        // Clamping the centre into the box gives its nearest point in x and z, so a centre inside
        // the box gives distance 0.
        double nearestX = Math.max(minX, Math.min(maxX, cx));
        double nearestZ = Math.max(minZ, Math.min(maxZ, cz));
        double dx = nearestX - cx;
        double dz = nearestZ - cz;
        return dx * dx + dz * dz <= radius * radius;
    }
}
