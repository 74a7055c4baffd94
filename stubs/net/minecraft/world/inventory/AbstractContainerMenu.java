// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written for Valdeno: only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open menu: its slots and the stack the player carries on the cursor. Clicks move items the
 * way the game's plain left/right clicks and shift-clicks do.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 storage slots, then the 9 hotbar slots below them. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Whether a double click may gather from this slot into the carried stack. */
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** A button of the menu's screen; false when the menu has no such button. */
    public boolean clickMenuButton(Player player, int buttonId) {
        return false;
    }

    /** Sends changed slots to the client; the stand-in has no client to tell. */
    public void broadcastChanges() {
    }

    /** The menu closes: what the cursor still carries goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * A click on a slot: button 0 is the left button, 1 the right. A pickup click takes, puts,
     * merges or swaps with the cursor stack; outside the window it throws the cursor stack away.
     */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_MOVE) {
            if (slotIndex >= 0 && slotIndex < slots.size() && getSlot(slotIndex).mayPickup(player)) {
                quickMoveStack(player, slotIndex);
            }
            return;
        }
        if (slotIndex == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        Slot slot = getSlot(slotIndex);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive): first onto matching stacks,
     * then into empty slots. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            boolean emptySlots = pass == 1;
            for (int i = backwards ? end - 1 : start; backwards ? i >= start : i < end; i += backwards ? -1 : 1) {
                if (stack.isEmpty()) break;
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (emptySlots != target.isEmpty()) continue;
                if (!emptySlots && !ItemStack.isSameItemSameComponents(target, stack)) continue;
                int before = stack.getCount();
                slot.safeInsert(stack, stack.getCount());
                moved |= stack.getCount() != before;
            }
        }
        return moved;
    }
}
