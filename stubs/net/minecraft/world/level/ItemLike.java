// Stand-in for Minecraft's net.minecraft.world.level.ItemLike, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that has an item form: items themselves, and blocks (through Item.BY_BLOCK). */
public interface ItemLike {
    Item asItem();
}
