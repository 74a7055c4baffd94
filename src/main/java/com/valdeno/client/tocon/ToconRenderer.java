/*
 * Renders tocon entities through a ToconModel built from the asset name. Every variant gets the
 * leaf canopy and eye layers, and some variants also get a lantern or equipment layer.
 * extractRenderState overrides scale and shadow while the tocon is camouflaged.
 * getBoundingBoxForCulling enlarges the culling box for crowned tocons so that the canopy stays in
 * view near screen edges.
 */
package com.valdeno.client.tocon;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.phys.AABB;

public final class ToconRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<ToconEntity, R> {
    @Override
    public void extractRenderState(final ToconEntity animatable, final R renderState, final float partialTick) {
        // The superclass runs first, so the camouflage overrides replace the values it has just
        // filled in.
        super.extractRenderState(animatable, renderState, partialTick);
        if (animatable.isCamouflaged()) {
            // Camouflaged tocons render at full scale and cast no shadow.
            renderState.scale = 1.0F;
            renderState.shadowRadius = 0.0F;
            renderState.shadowPieces.clear();
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(final ToconEntity animatable, final float partialTick) {
        final AABB bounds = super.getBoundingBoxForCulling(animatable, partialTick);
        // Grows the box by one block on each side in x and z and extends its top by one block. For
        // example, a box 0.6 wide becomes 2.6 wide and one block taller.
        return animatable.hasTreeCrown()
                ? bounds.inflate(1.0, 0.0, 1.0).expandTowards(0.0, 1.0, 0.0)
                : bounds;
    }

    public ToconRenderer(final EntityRendererProvider.Context context, final String asset) {
        super(context, new ToconModel(asset));
        // This is the shadow for uncamouflaged tocons. extractRenderState zeroes the state's
        // shadow while the tocon is camouflaged.
        this.shadowRadius = 0.3f;

        withRenderLayer(new ToconLeafLayer<>(this));
        withRenderLayer(ToconEyeLayer.create(this, asset));

        // The scout gets both the lantern and the equipment, in its equipment layer: GeckoLib keeps
        // one contents ticket, so a second block-and-item layer would replace the first one's list.
        if (asset.equals("tocon_elder")) {
            // Only the elder gets a standalone lantern layer.
            withRenderLayer(new ToconLanternLayer<>(context, this, asset));
        }
        if (asset.equals("tocon_guard") || asset.equals("tocon_scout") || asset.equals("tocon_forager")) {
            // The guard and the forager pass null here. The scout passes its own lantern layer.
            withRenderLayer(new ToconEquipmentLayer<>(context, this,
                    asset.equals("tocon_scout") ? new ToconLanternLayer<>(context, this, asset) : null));
        }
    }
}
