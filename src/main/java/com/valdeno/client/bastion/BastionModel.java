package com.valdeno.client.bastion;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bastion.BastionEntity;

import net.minecraft.resources.Identifier;

/**
 * The Bastion's Geckolib model, texture and animation. Also forwards the current pose name
 * and pose tick to Geckolib's render state data.
 */
public final class BastionModel extends GeoModel<BastionEntity> {
    public Identifier getModelResource(GeoRenderState state) {
        return ValdenoMod.id("primordial_bastion");
    }

    public Identifier getTextureResource(GeoRenderState state) {
        return ValdenoMod.id("textures/entity/bastion/primordial_bastion.png");
    }

    @Override
    public Identifier getAnimationResource(BastionEntity bastion) {
        return ValdenoMod.id("primordial_bastion");
    }

    @Override
    public void addAdditionalStateData(BastionEntity bastion, Object context, GeoRenderState state) {
        // The glow layer in BastionRenderer reads ANIMATION and TIME to pick brightness. The
        // renderer also writes TIME with the partial tick added.
        state.addGeckolibData(BastionEntity.ANIMATION, bastion.visualPoseName());
        state.addGeckolibData(BastionEntity.TIME, (float) bastion.poseTick());
        // Absorbing and illusion states render translucent.
        state.addGeckolibData(BastionEntity.DYING, bastion.isAbsorbing() || bastion.isIllusion());
    }
}
