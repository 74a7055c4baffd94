/*
 * A chestplate that GeckoLib can draw: each instance keeps its own animatable cache, registers no
 * animation controllers, and gives GeckoLib a render provider whose armour renderer is built from
 * ValdenoArmorModel on first use and then kept. GeckoLib reads the cache through
 * getAnimatableInstanceCache and asks the provider for the renderer per stack and slot.
 */
package com.valdeno.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.client.armor.ValdenoArmorModel;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Moss-grown chestplate drawn by GeckoLib. Its protection comes from the mossy armour material;
 * equipping is the plain armour behaviour.
 */
public final class MossyCuirassItem extends Item implements GeoItem {
    /**
     * Made once per item object in the field initialiser and returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public MossyCuirassItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Adds no controllers, so nothing here plays an animation.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Each call hands over a new provider, and the cached renderer lives inside that provider.
        consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?, ?> renderer;

            @Override
            public GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
                // Built on first request, then reused for every stack and slot this provider
                // serves.
                if (this.renderer == null) {
                    this.renderer = new GeoArmorRenderer<>(new ValdenoArmorModel<>("mossy_cuirass_armor"));
                }
                return this.renderer;
            }
        });
    }
}
