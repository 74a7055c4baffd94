// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.monster;

/** Marks a hostile creature. */
public interface Enemy {
}
