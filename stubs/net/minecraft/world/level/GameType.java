// Stand-in for Minecraft's net.minecraft.world.level.GameType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
