// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantable, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
    public Enchantable {
        if (value <= 0) throw new IllegalArgumentException("Enchantment value must be positive, but was " + value);
    }
}
