package com.valdeno.item;

import net.minecraft.world.item.Item;

/**
 * The wind boss's core. Used near a boss of another element it sets off that boss's wind
 * resonance, with the tide heart's long cooldown.
 */
public final class WindCoreItem extends PrimordialHeartItem {
    public WindCoreItem(Item.Properties properties) {
        super(properties, "wind");
    }
}
