// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** Turns a horizontal direction about the vertical axis; up and down stay. */
    public Direction rotate(Direction direction) {
        if (direction == Direction.UP || direction == Direction.DOWN) return direction;
        int quarterTurns = switch (this) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
        Direction result = direction;
        for (int i = 0; i < quarterTurns; i++) result = clockWise(result);
        return result;
    }

    private static Direction clockWise(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> direction;
        };
    }
}
