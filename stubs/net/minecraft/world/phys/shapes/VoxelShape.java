// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape, written for Valdeno: only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a union of boxes in block-local coordinates (a full block is 0..1 on each axis). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * This stub returns the boxes exactly as they were given, overlaps included, unlike Minecraft,
     * which rebuilds the list from the shape's voxel grid.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.getFirst();
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double max(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = bounds();
        return switch (axis) {
            case X -> b.maxX;
            case Y -> b.maxY;
            case Z -> b.maxZ;
        };
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /** The first hit of the segment on this shape placed at {@code pos}, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 probe = from.add(delta.scale(0.001));
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            if (box.contains(probe)) {
                return new BlockHitResult(probe, nearest(delta).getOpposite(), pos, true);
            }
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isPresent()) {
                double dist = hit.get().distanceToSqr(from);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new BlockHitResult(hit.get(), faceOf(box, hit.get()), pos, false);
                }
            }
        }
        return best;
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 point) {
        double eps = 1.0E-6;
        if (Math.abs(point.x - box.minX) < eps) return Direction.WEST;
        if (Math.abs(point.x - box.maxX) < eps) return Direction.EAST;
        if (Math.abs(point.y - box.minY) < eps) return Direction.DOWN;
        if (Math.abs(point.y - box.maxY) < eps) return Direction.UP;
        if (Math.abs(point.z - box.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
