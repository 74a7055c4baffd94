/*
 * Points GeckoLib at the bat's model, texture and animation files. Each frame it copies the bat's
 * behaviour state and glow state into the render state, so render code can read them from there;
 * the renderer uses VISUAL_STATE to lift hanging and landing poses.
 */
package com.valdeno.client.bat;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bat.DeepDarkBatEntity;

import net.minecraft.resources.Identifier;

/** GeckoLib model binding. The internal state is read as GeckoLib data. */
public final class DeepDarkBatModel extends GeoModel<DeepDarkBatEntity> {
    /**
     * Model and animation share this id; only the texture is given as a full path.
     */
    private static final Identifier MODEL = ValdenoMod.id("deep_dark_bat");
    private static final Identifier TEXTURE = ValdenoMod.id("textures/entity/deep_dark_bat.png");
    private static final Identifier ANIMATION = ValdenoMod.id("deep_dark_bat");

    @Override public Identifier getModelResource(final GeoRenderState state) { return MODEL; }
    @Override public Identifier getTextureResource(final GeoRenderState state) { return TEXTURE; }
    @Override public Identifier getAnimationResource(final DeepDarkBatEntity animatable) { return ANIMATION; }

    @Override
    public void addAdditionalStateData(final DeepDarkBatEntity entity, final Object relatedObject,
            final GeoRenderState state) {
        state.addGeckolibData(DeepDarkBatEntity.VISUAL_STATE, entity.getBatState());
        state.addGeckolibData(DeepDarkBatEntity.GLOW_STATE, entity.getGlowState());
    }
}
