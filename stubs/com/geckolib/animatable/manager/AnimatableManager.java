// Stand-in for GeckoLib's com.geckolib.animatable.manager.AnimatableManager, written for Valdeno: only the members the mod calls.
package com.geckolib.animatable.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

/** The controllers of one animatable instance, as its registerControllers adds them (by name, in order). */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /** Triggers the animation on the named controller, or on every controller that has it when the name is null. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.tryTriggerAnimation(animName);
            }
        }
    }

    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.stopTriggeredAnimation(animName);
            }
        }
    }

    public record ControllerRegistrar(List<AnimationController<?>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
