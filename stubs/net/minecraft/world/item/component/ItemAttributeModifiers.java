// Stand-in for Minecraft's net.minecraft.world.item.component.ItemAttributeModifiers, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The attribute modifiers a stack gives its holder while it sits in the given slot (a weapon's damage, armour points). */
public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot() == slot) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
    }
}
