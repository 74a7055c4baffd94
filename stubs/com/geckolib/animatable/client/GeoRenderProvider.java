// Stand-in for GeckoLib's com.geckolib.animatable.client.GeoRenderProvider, written for Valdeno: only the members the mod calls.
package com.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.geckolib.animatable.GeoItem;
import com.geckolib.renderer.GeoArmorRenderer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Makes the GeckoLib renderers of an item. Each GeoItem hands its provider over once, the first
 * time the client asks for it (GeckoLib gathers them while the client starts).
 */
public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };

    /** The provider of the stack's item; DEFAULT (no renderers) for an item that is not a GeoItem. */
    static GeoRenderProvider of(ItemStack stack) {
        Item item = stack.getItem();
        if (!(item instanceof GeoItem geoItem)) return DEFAULT;
        return Providers.BY_ITEM.computeIfAbsent(item, key -> {
            GeoRenderProvider[] provider = {DEFAULT};
            geoItem.createGeoRenderer(made -> provider[0] = made);
            return provider[0];
        });
    }

    default GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
        return null;
    }

    final class Providers {
        private static final Map<Item, GeoRenderProvider> BY_ITEM = new ConcurrentHashMap<>();

        private Providers() {
        }
    }
}
