/*
 * Gives the tide bastion a fixed model, texture and animation. It copies the current clip, the
 * pose time with the partial tick added, and the absorbing flag into the render state, where
 * TideRenderer and its glow layers read them.
 */
package com.valdeno.client.tide;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.tide.TideEntity;

import net.minecraft.resources.Identifier;

public final class TideModel extends GeoModel<TideEntity> {
  public Identifier getModelResource(GeoRenderState state) {
    return ValdenoMod.id("tide_bastion");
  }
  public Identifier getTextureResource(GeoRenderState state) {
    return ValdenoMod.id("textures/entity/tide/tide_bastion.png");
  }
  @Override
  public Identifier getAnimationResource(TideEntity boss) {
    return ValdenoMod.id("tide_bastion");
  }
  @Override
  public void addAdditionalStateData(TideEntity entity, Object related, GeoRenderState state) {
    state.addGeckolibData(TideEntity.ANIMATION, entity.visualClip());
    state.addGeckolibData(TideEntity.TIME, entity.poseTick() + state.getPartialTick());
    state.addGeckolibData(TideEntity.DYING, entity.isAbsorbing());
  }
}
