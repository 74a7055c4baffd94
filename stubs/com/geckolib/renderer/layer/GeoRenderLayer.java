// Stand-in for GeckoLib's com.geckolib.renderer.layer.GeoRenderLayer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.SubmitNodeCollector;

/** Something drawn with or over a GeckoLib model; each step does nothing unless a layer overrides it. */
public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    /** Takes what the layer needs from the animatable into the render state, when it is extracted. */
    public void addRenderData(T animatable, O relatedObject, R renderState, float partialTick) {
    }

    /** Before the model is drawn: the place to add bone updaters. */
    public void preRender(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
    }

    /** After the model: the layer's own geometry. */
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
    }
}
