// Stand-in for Minecraft's net.minecraft.world.item.ItemUtils, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * What the hand holds after filling one item of the stack (a bucket, say): creative players keep
     * the stack and get the result only if they lack it; otherwise one item becomes the result, which
     * goes to the inventory (or is dropped) while the rest of the stack stays in hand.
     */
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        boolean creative = player.hasInfiniteMaterials();
        if (creative) {
            if (!player.getInventory().contains(filledStack)) {
                player.getInventory().add(filledStack);
            }
            return emptyStack;
        }
        emptyStack.shrink(1);
        if (emptyStack.isEmpty()) {
            return filledStack;
        }
        if (!player.getInventory().add(filledStack)) {
            player.drop(filledStack, false);
        }
        return emptyStack;
    }
}
