// Stand-in for GeckoLib's com.geckolib.renderer.base.GeoRenderState, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.base;

/** The render state GeckoLib's renderers extract; its data members come with the client stand-in. */
public interface GeoRenderState {
}
