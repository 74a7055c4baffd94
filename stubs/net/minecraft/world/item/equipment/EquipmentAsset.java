// Stand-in for Minecraft's net.minecraft.world.item.equipment.EquipmentAsset, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.equipment;

/** The look of worn equipment; only its key is used on the server. */
public interface EquipmentAsset {
}
