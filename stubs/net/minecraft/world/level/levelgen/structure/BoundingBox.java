// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BoundingBox, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;

// An axis-aligned box of blocks; both corners are inside it.
public class BoundingBox {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }

    public int getXSpan() {
        return maxX - minX + 1;
    }

    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    // For an even span this is the upper of the two middle blocks: 0..9 gives 5.
    public BlockPos getCenter() {
        return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }

    public BoundingBox move(int dx, int dy, int dz) {
        minX += dx;
        minY += dy;
        minZ += dz;
        maxX += dx;
        maxY += dy;
        maxZ += dz;
        return this;
    }

    // The smallest box holding every given box (empty for none); a new box, the given ones are left as they are.
    public static Optional<BoundingBox> encapsulatingBoxes(Iterable<BoundingBox> boxes) {
        BoundingBox result = null;
        for (BoundingBox box : boxes) {
            if (result == null) {
                result = new BoundingBox(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
            } else {
                result.minX = Math.min(result.minX, box.minX);
                result.minY = Math.min(result.minY, box.minY);
                result.minZ = Math.min(result.minZ, box.minZ);
                result.maxX = Math.max(result.maxX, box.maxX);
                result.maxY = Math.max(result.maxY, box.maxY);
                result.maxZ = Math.max(result.maxZ, box.maxZ);
            }
        }
        return Optional.ofNullable(result);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoundingBox box && minX == box.minX && minY == box.minY && minZ == box.minZ
                && maxX == box.maxX && maxY == box.maxY && maxZ == box.maxZ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
