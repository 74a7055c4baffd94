// Stand-in for GeckoLib's com.geckolib.model.GeoModel, written for Valdeno: only the members the mod calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/** Where an animatable's geometry, texture and animations are found. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public abstract Identifier getAnimationResource(T animatable);

    /** Adds the animatable's own data to the render state, when it is extracted; nothing by default. */
    public void addAdditionalStateData(T animatable, Object relatedObject, GeoRenderState renderState) {
    }

    public BakedGeoModel getBakedModel(Identifier location) {
        return BakedGeoModel.get(location);
    }
}
