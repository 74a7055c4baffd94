// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items, numbered as the game numbers them: 0-8 the hotbar, 9-35 the storage rows,
 * 36-39 feet, legs, chest and head armour, 40 the off hand. The selected hotbar slot is the main hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    /** What an armour or off-hand slot holds (the main hand is the selected hotbar slot). */
    ItemStack getEquipment(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    void setEquipment(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < getContainerSize()) return getEquipment(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE]);
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            setEquipment(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE], stack);
        }
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    /**
     * Adds the stack: first onto stacks of the same item (the main hand, the off hand, then in slot
     * order), then into empty storage slots. The stack keeps what did not fit. True if anything
     * was taken; a creative player takes everything.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        if (stack.isStackable()) {
            mergeInto(selected, stack);
            mergeInto(INVENTORY_SIZE + 4, stack);
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) mergeInto(i, stack);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(getMaxStackSize(stack)));
            }
        }
        if (stack.getCount() == before && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        if (stack.getCount() != before) setChanged();
        return stack.getCount() < before;
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack target = getItem(slot);
        if (stack.isEmpty() || target.isEmpty() || !ItemStack.isSameItemSameComponents(target, stack)) return;
        int moved = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
        if (moved > 0) {
            target.grow(moved);
            stack.shrink(moved);
        }
    }

    /** Whether some slot holds the same item with the same components. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack held = getItem(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) return true;
        }
        return false;
    }

    /** Every held stack's tick: hotbar and storage (the selected one as the main hand), then armour and off hand. */
    void tick() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
        }
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) {
            ItemStack stack = getEquipment(slot);
            if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, slot);
        }
    }
}
