// Stand-in for Minecraft's net.minecraft.world.entity.Pose, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    DYING
}
