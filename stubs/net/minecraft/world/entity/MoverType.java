// Stand-in for Minecraft's net.minecraft.world.entity.MoverType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
