/*
 * Picks the geo model and texture for a tocon from three values that addAdditionalStateData copies
 * from the entity: tree level, visual action and crown flag. For ordinary actions it uses the
 * variant's own model and texture, both named from the constructor argument. The hide,
 * camouflage_settle and camouflage_release actions switch to shared block-shaped models drawn from
 * one block atlas texture. Animations come from the variant asset whatever the action.
 */
package com.valdeno.client.tocon;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.resources.Identifier;

public final class ToconModel extends GeoModel<ToconEntity> {
    /**
     * The variant id built from the constructor name. It serves as both the default model id and
     * the animation id.
     */
    private final Identifier asset;
    private final Identifier texture;
    private static final Identifier BLOCK_TEXTURE = ValdenoMod.id("textures/entity/tocon_block_atlas.png");
    private static final Identifier CAMOUFLAGE = ValdenoMod.id("tocon_camouflage");
    private static final Identifier TREE_TRUNK = ValdenoMod.id("tocon_tree_trunk");
    private static final Identifier TREE_WATCHER = ValdenoMod.id("tocon_tree_watcher");
    private static final Identifier TREE_CROWN = ValdenoMod.id("tocon_tree_crown");

    public ToconModel(final String name) {
        this.asset = ValdenoMod.id(name);
        // For example, the name "tocon_guard" gives textures/entity/tocon_guard.png in the mod
        // namespace.
        this.texture = ValdenoMod.id("textures/entity/" + name + ".png");
    }

    public Identifier getModelResource(final GeoRenderState renderState) {
        final String action = renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_ACTION, "idle");
        // The compact actions. This check must match getTextureResource so that the block models
        // are always drawn with the atlas texture.
        final boolean compact = action.equals("hide")
                || action.equals("camouflage_settle")
                || action.equals("camouflage_release");
        if (!compact) {
            return this.asset;
        }
        // The crown flag is checked before the tree level, so a crowned tocon uses the crown model
        // whatever its level.
        if (renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_CROWN, false)) {
            return TREE_CROWN;
        }
        final int treeLevel = renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_TREE_LEVEL, -1);
        // Level 1 gives the watcher model, level 0 or 2 and above gives the trunk, and the default
        // -1 or any other negative value gives the camouflage model.
        return treeLevel == 1 ? TREE_WATCHER : treeLevel >= 0 ? TREE_TRUNK : CAMOUFLAGE;
    }

    public Identifier getTextureResource(final GeoRenderState renderState) {
        final String action = renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_ACTION, "idle");
        return action.equals("hide") || action.equals("camouflage_settle") || action.equals("camouflage_release")
                ? BLOCK_TEXTURE : this.texture;
    }

    @Override
    public Identifier getAnimationResource(final ToconEntity animatable) {
        return this.asset;
    }

    @Override
    public void addAdditionalStateData(
            final ToconEntity animatable,
            final Object relatedObject,
            final GeoRenderState renderState
    ) {
        // These three values drive the model and texture choice. ToconLeafLayer also reads the
        // action and crown values.
        renderState.addGeckolibData(ToconEntity.VISUAL_TREE_LEVEL, animatable.getTreeLevel());
        renderState.addGeckolibData(ToconEntity.VISUAL_ACTION, animatable.getVisualAction());
        renderState.addGeckolibData(ToconEntity.VISUAL_CROWN, animatable.hasTreeCrown());
    }
}
