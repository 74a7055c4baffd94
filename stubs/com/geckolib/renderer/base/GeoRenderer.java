// Stand-in for GeckoLib's com.geckolib.renderer.base.GeoRenderer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;

import net.minecraft.resources.Identifier;

/** A GeckoLib renderer of animatables of type T (with a related object of type O) into states of type R. */
public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    /** The texture the model is drawn with for this state. */
    default Identifier getTextureLocation(R renderState) {
        return getGeoModel().getTextureResource(renderState);
    }
}
