// Stand-in for GeckoLib's com.geckolib.animatable.GeoItem, written for Valdeno: only the members the mod calls.
package com.geckolib.animatable;

import java.util.function.Consumer;

import com.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Hands the item's render provider to the client; the stand-in's server does not ask for it. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
