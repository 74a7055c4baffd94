// Stand-in for Minecraft's net.minecraft.world.Difficulty, written for Valdeno: only the members the mod calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
