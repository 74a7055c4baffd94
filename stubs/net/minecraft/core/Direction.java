// Stand-in for Minecraft's net.minecraft.core.Direction, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(1, 0, -1, 0, Axis.Y),
    UP(0, 0, 1, 0, Axis.Y),
    NORTH(3, 0, 0, -1, Axis.Z),
    SOUTH(2, 0, 0, 1, Axis.Z),
    WEST(5, -1, 0, 0, Axis.X),
    EAST(4, 1, 0, 0, Axis.X);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int oppositeIndex;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int oppositeIndex, int stepX, int stepY, int stepZ, Axis axis) {
        this.oppositeIndex = oppositeIndex;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    /** 0 south, 1 west, 2 north, 3 east (wrapping). */
    public static Direction from2DDataValue(int value) {
        // floorMod wraps a negative value, so -1 gives east here, unlike the game, which takes the
        // absolute remainder and gives west for -1.
        return BY_2D[Math.floorMod(value, BY_2D.length)];
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    public enum Axis {
        X, Y, Z;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
