// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
