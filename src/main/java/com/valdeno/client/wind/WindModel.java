/*
 * Supplies the GeckoLib model, texture and animation identifiers for the wind boss. Each frame it
 * copies the boss's visual clip, action clock and absorbing flag into the render state, where
 * WindRenderer reads the dying flag to switch to a translucent render type.
 */
package com.valdeno.client.wind;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.wind.WindEntity;

import net.minecraft.resources.Identifier;

public final class WindModel extends GeoModel<WindEntity> {
    public Identifier getModelResource(GeoRenderState s)   { return ValdenoMod.id("bastion_viento"); }
    public Identifier getTextureResource(GeoRenderState s) { return ValdenoMod.id("textures/entity/bastion/bastion_viento.png"); }
    @Override public Identifier getAnimationResource(WindEntity boss) { return ValdenoMod.id("bastion_viento"); }

    @Override
    public void addAdditionalStateData(WindEntity boss, Object rel, GeoRenderState state) {
        // Feed the animation controller: clip name + the entity's action clock
        // (with partial tick) + the dying flag.
        state.addGeckolibData(WindEntity.ANIMATION, boss.visualClip());
        // Example: an action time of 40 at partial tick 0.25 gives 40.25, so the clip advances
        // smoothly between game ticks.
        state.addGeckolibData(WindEntity.TIME, boss.actionTime() + state.getPartialTick());
        state.addGeckolibData(WindEntity.DYING, boss.isAbsorbing());
    }
}
