package com.valdeno.item;

import net.minecraft.world.item.Item;

/** Mossy plate shed by stonebacks and lichen tortoises. A material with no use of its own. */
public final class MossyPlateItem extends Item {
    public MossyPlateItem(Item.Properties properties) {
        super(properties);
    }
}
