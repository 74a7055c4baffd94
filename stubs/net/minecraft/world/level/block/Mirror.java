// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
    public Direction mirror(Direction direction) {
        return switch (this) {
            case NONE -> direction;
            case LEFT_RIGHT -> direction == Direction.NORTH ? Direction.SOUTH
                    : direction == Direction.SOUTH ? Direction.NORTH : direction;
            case FRONT_BACK -> direction == Direction.EAST ? Direction.WEST
                    : direction == Direction.WEST ? Direction.EAST : direction;
        };
    }
}
