// Stand-in for GeckoLib's com.geckolib.renderer.GeoArmorRenderer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.model.GeoModel;

import net.minecraft.world.item.Item;

/** The armour renderer of a GeckoLib item: it draws the item's model on its wearer (the stand-in draws nothing). */
public class GeoArmorRenderer<T extends Item & GeoItem, R> {
    private final GeoModel<T> model;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }
}
