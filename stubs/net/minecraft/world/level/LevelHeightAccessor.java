// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    // The highest y a block can be placed at (inclusive).
    int getMaxY();
}
