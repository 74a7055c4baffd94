// Stand-in for Minecraft's net.minecraft.world.level.block.BonemealSource, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

/** What is trying to grow a block: bone meal in a hand, or a mob. */
public enum BonemealSource {
    ITEM,
    MOB
}
