// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance, written for Valdeno: only the members the mod calls.
package net.minecraft.world;

/** The difficulty in force at a place and time, as a level hands it to a spawning mob. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty difficulty) {
    }
}
