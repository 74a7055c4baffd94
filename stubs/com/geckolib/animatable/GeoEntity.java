// Stand-in for GeckoLib's com.geckolib.animatable.GeoEntity, written for Valdeno: only the members the mod calls.
package com.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts a triggerable animation on the named controller (every controller if null). The game
     * sends this to the clients that track the entity; the stand-in sets it on the entity's
     * animation manager, where it can be read back.
     */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }

    /** Stops the named triggered animation (any triggered one if null) on the named controller (every controller if null). */
    default void stopTriggeredAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).stopTriggeredAnimation(controllerName, animName);
    }
}
