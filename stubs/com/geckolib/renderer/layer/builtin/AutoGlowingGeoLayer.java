// Stand-in for GeckoLib's com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Draws the model again with a glow mask texture, full bright, in the pass's colour. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    public AutoGlowingGeoLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    /** The model's texture with "_glowmask" before its extension. */
    protected Identifier getTextureResource(R renderState) {
        Identifier texture = renderer.getTextureLocation(renderState);
        String path = texture.getPath();
        int dot = path.lastIndexOf('.');
        return Identifier.fromNamespaceAndPath(texture.getNamespace(),
                dot < 0 ? path + "_glowmask" : path.substring(0, dot) + "_glowmask" + path.substring(dot));
    }

    /** Whether the mask is drawn a little in front of the model (only how it is drawn changes). */
    protected boolean shouldAddZOffset(R renderState) {
        return false;
    }

    protected RenderType getRenderType(R renderState) {
        return RenderTypes.eyes(getTextureResource(renderState));
    }

    protected int getBrightness(R renderState) {
        return 0xF000F0;
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        RenderType renderType = getRenderType(renderPassInfo.renderState());
        if (renderType == null) return;
        renderPassInfo.submitModel(collector, renderType, getBrightness(renderPassInfo.renderState()),
                OverlayTexture.NO_OVERLAY, renderPassInfo.renderColor());
    }
}
