// Stand-in for Minecraft's net.minecraft.world.item.trading.ItemCost, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a trade asks for: an item and a count. */
public record ItemCost(Item item, int count) {
    /** Whether the stack is this cost's item (the count is checked separately). */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
