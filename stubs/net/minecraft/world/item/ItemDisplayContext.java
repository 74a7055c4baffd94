// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND
}
