/*
 * Chooses the automaton's geometry, animation set and texture, with the texture picked from a look
 * number. addAdditionalStateData copies the entity's appearance into the render state, and
 * getTextureResource, which sees only that state, reads it back to build the file name.
 */
package com.valdeno.client.tocon;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.automata.AutomatonEntity;

import net.minecraft.resources.Identifier;

public final class AutomatonModel extends GeoModel<AutomatonEntity> {
    public Identifier getModelResource(GeoRenderState state) {
        return ValdenoMod.id("tocon_automaton");
    }

    public Identifier getTextureResource(GeoRenderState state) {
        // A state without the look value falls back to 0, which yields tocon_automaton_0_0_0.png.
        int look = state.getOrDefaultGeckolibData(AutomatonEntity.VISUAL_LOOK, 0);
        // The look splits into three parts: look 13 gives 13/8 = 1, (13/2)%4 = 2 and 13%2 = 1, so
        // tocon_automaton_1_2_1.png.
        return ValdenoMod.id("textures/entity/tocon_automaton_" + (look / 8) + "_" + ((look / 2) % 4) + "_" + (look % 2) + ".png");
    }

    @Override public Identifier getAnimationResource(AutomatonEntity entity) {
        return ValdenoMod.id("tocon_resident");
    }

    @Override public void addAdditionalStateData(AutomatonEntity entity, Object data, GeoRenderState state) {
        state.addGeckolibData(AutomatonEntity.VISUAL_LOOK, entity.appearance());
    }
}
