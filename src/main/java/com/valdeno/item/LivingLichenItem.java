package com.valdeno.item;

import net.minecraft.world.item.Item;

/**
 * Living lichen. It has no use of its own: the blocks and creatures it is given to react to it
 * (the mire turns to moss, automatons heal and recharge).
 */
public final class LivingLichenItem extends Item {
    public LivingLichenItem(Item.Properties properties) {
        super(properties);
    }
}
