// Stand-in for Minecraft's net.minecraft.server.level.ParticleStatus, written for Valdeno: only the members the mod calls.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
