// Stand-in for GeckoLib's com.geckolib.animatable.client.GeoRenderProvider, written for Valdeno: only the members the mod calls.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoArmorRenderer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public interface GeoRenderProvider {
    default GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
        return null;
    }
}
