// Stand-in for Minecraft's net.minecraft.world.item.equipment.ArmorType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorType {
    HELMET(EquipmentSlot.HEAD, 11),
    CHESTPLATE(EquipmentSlot.CHEST, 16),
    LEGGINGS(EquipmentSlot.LEGS, 15),
    BOOTS(EquipmentSlot.FEET, 13);

    private final EquipmentSlot slot;
    private final int unitDurability;

    ArmorType(EquipmentSlot slot, int unitDurability) {
        this.slot = slot;
        this.unitDurability = unitDurability;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    /** The material's base durability times this piece's factor. */
    public int getDurability(int baseDurability) {
        return unitDurability * baseDurability;
    }
}
