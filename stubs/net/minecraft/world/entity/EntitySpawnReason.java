// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    BREEDING,
    TRIGGERED,
    SPAWN_ITEM_USE,
    LOAD
}
