// Stand-in for Minecraft's net.minecraft.world.item.equipment.EquipmentAssets, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class EquipmentAssets {
    public static final ResourceKey<? extends Registry<EquipmentAsset>> ROOT_ID =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("equipment_asset"));

    static final ResourceKey<EquipmentAsset> DIAMOND = ResourceKey.create(ROOT_ID, Identifier.withDefaultNamespace("diamond"));

    private EquipmentAssets() {
    }
}
