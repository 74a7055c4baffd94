/*
 * Gives the root guardian a fixed model, texture and animation file, and copies the entity's pose
 * name into the render state under ANIMATION during state extraction so code that sees only the
 * state can read it.
 */
package com.valdeno.client.tocon;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.tocon.RootGuardianEntity;

import net.minecraft.resources.Identifier;

public final class RootGuardianModel extends GeoModel<RootGuardianEntity> {
    public Identifier getModelResource(GeoRenderState state) {
        return ValdenoMod.id("root_guardian");
    }

    public Identifier getTextureResource(GeoRenderState state) {
        return ValdenoMod.id("textures/entity/root_guardian.png");
    }

    @Override public Identifier getAnimationResource(RootGuardianEntity entity) {
        return ValdenoMod.id("root_guardian");
    }

    @Override public void addAdditionalStateData(RootGuardianEntity entity, Object data, GeoRenderState state) {
        // Runs each time render state is gathered, so the stored pose name follows the entity's
        // current pose.
        state.addGeckolibData(RootGuardianEntity.ANIMATION, entity.poseName());
    }
}
