// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
