// Stand-in for Minecraft's net.minecraft.world.phys.AABB, written for Valdeno: only the members the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    private static final double EPSILON = 1.0E-7;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB deflate(double amount) {
        return inflate(-amount);
    }

    /** Grown on the side each component points to (negative grows the min side). */
    public AABB expandTowards(double dx, double dy, double dz) {
        double x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
        if (dx < 0.0) x0 += dx; else if (dx > 0.0) x1 += dx;
        if (dy < 0.0) y0 += dy; else if (dy > 0.0) y1 += dy;
        if (dz < 0.0) z0 += dz; else if (dz > 0.0) z1 += dz;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    public AABB expandTowards(Vec3 delta) {
        return expandTowards(delta.x, delta.y, delta.z);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(Vec3 delta) {
        return move(delta.x, delta.y, delta.z);
    }

    public AABB move(BlockPos delta) {
        return move(delta.getX(), delta.getY(), delta.getZ());
    }

    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public boolean intersects(AABB other) {
        return intersects(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX < x1 && maxX > x0 && minY < y1 && maxY > y0 && minZ < z1 && maxZ > z0;
    }

    public boolean contains(Vec3 point) {
        return contains(point.x, point.y, point.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    /** Where the segment from {@code from} to {@code to} first enters the box through a face (empty from inside). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double[] t = {1.0};
        boolean hit = false;
        hit |= clipFace(t, dx, dy, dz, minX, minY, maxY, minZ, maxZ, from.x, from.y, from.z);
        hit |= clipFace(t, -dx, dy, dz, -maxX, minY, maxY, minZ, maxZ, -from.x, from.y, from.z);
        hit |= clipFace(t, dy, dz, dx, minY, minZ, maxZ, minX, maxX, from.y, from.z, from.x);
        hit |= clipFace(t, -dy, dz, dx, -maxY, minZ, maxZ, minX, maxX, -from.y, from.z, from.x);
        hit |= clipFace(t, dz, dx, dy, minZ, minX, maxX, minY, maxY, from.z, from.x, from.y);
        hit |= clipFace(t, -dz, dx, dy, -maxZ, minX, maxX, minY, maxY, -from.z, from.x, from.y);
        return hit ? Optional.of(from.add(dx * t[0], dy * t[0], dz * t[0])) : Optional.empty();
    }

    // One face (plane a = face, spanning b in [bMin,bMax] and c in [cMin,cMax]); keeps the nearest t.
    private static boolean clipFace(double[] t, double da, double db, double dc, double face,
                                    double bMin, double bMax, double cMin, double cMax,
                                    double a0, double b0, double c0) {
        if (da <= EPSILON) return false;
        double s = (face - a0) / da;
        // A segment that starts exactly on this face plane (s of 0) counts as a hit in this stub,
        // whereas Minecraft's AABB.clip takes a face only at a strictly positive step, so a start
        // lying on the box's surface there finds no entry through that face.
        if (s < 0.0 || s >= t[0]) return false;
        double b = b0 + s * db;
        double c = c0 + s * dc;
        if (b < bMin - EPSILON || b > bMax + EPSILON || c < cMin - EPSILON || c > cMax + EPSILON) return false;
        t[0] = s;
        return true;
    }
}
