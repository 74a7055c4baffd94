// Stand-in for Minecraft's net.minecraft.world.level.LightLayer, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
