// Stand-in for Minecraft's net.minecraft.world.item.equipment.ArmorMaterials, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;

public final class ArmorMaterials {
    /**
     * The defence map has no body armour entry, unlike Minecraft's diamond material, which also
     * sets body armour defence.
     */
    public static final ArmorMaterial DIAMOND = new ArmorMaterial(33,
            Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3),
            10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_diamond_armor")),
            EquipmentAssets.DIAMOND);

    private ArmorMaterials() {
    }
}
