/*
 * Resolves the Geckolib model, texture and animation identifiers for an item that is also a
 * GeoItem, from one name given at construction. All three are built once and returned unchanged,
 * whatever render state or item is passed in.
 */
package com.valdeno.client.armor;

import com.geckolib.animatable.GeoItem;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Geckolib model/texture/animation resolution for one Valdeno armor piece, keyed off the texture name. */
public final class ValdenoArmorModel<T extends Item & GeoItem> extends GeoModel<T> {
    private final Identifier model;
    private final Identifier texture;
    private final Identifier animation;

    public ValdenoArmorModel(String textureName) {
        // Model and animation share the bare name; only the texture gets the textures/armor/
        // prefix and the .png suffix.
        model = ValdenoMod.id(textureName);
        texture = ValdenoMod.id("textures/armor/" + textureName + ".png");
        animation = ValdenoMod.id(textureName);
    }

    public Identifier getModelResource(GeoRenderState state) { return model; }
    public Identifier getTextureResource(GeoRenderState state) { return texture; }
    @Override public Identifier getAnimationResource(T animatable) { return animation; }
}
