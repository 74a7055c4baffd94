// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    MISC
}
