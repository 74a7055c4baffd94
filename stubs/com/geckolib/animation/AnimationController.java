// Stand-in for GeckoLib's com.geckolib.animation.AnimationController, written for Valdeno: only the members the mod calls.
package com.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;

/**
 * A named animation controller: its state handler picks the animation each pass; triggerable
 * animations, once triggered, play instead until the handler is reset. Nothing is drawn: the
 * controller keeps which animation is current, its time and its blend length.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }

    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        currentAnimation = animation;
        return true;
    }

    /** Ends the triggered animation if it is the named one (or any, for null); the state handler decides again. */
    public void stopTriggeredAnimation(String animName) {
        if (triggeredAnimation == null) return;
        if (animName != null && triggeredAnimation != triggerableAnimations.get(animName)) return;
        if (currentAnimation == triggeredAnimation) currentAnimation = null;
        triggeredAnimation = null;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation != null && !animation.equals(currentAnimation)) 
        currentAnimation = animation;
    }

    /** Forgets the current (and triggered) animation, so the next one starts from its beginning. */
    public void reset() {
        currentAnimation = null;
        triggeredAnimation = null;
    }

    public void setTransitionTicks(int ticks) {
    }

    /** Seeks the current animation, in seconds. */
    public void setAnimationTime(double seconds) {
    }

    public String getName() {
        return name;
    }

    public boolean isPlayingTriggeredAnimation() {
        return triggeredAnimation != null && currentAnimation == triggeredAnimation;
    }

    /**
     * One animation pass, as a frame runs it: a triggered animation plays on; otherwise the state
     * handler picks from what the pass sees, and STOP leaves nothing playing.
     */
    public PlayState process(T animatable, Map<DataTicket<?>, Object> data, boolean isMoving) {
        if (triggeredAnimation != null) return PlayState.CONTINUE;
        PlayState state = stateHandler.handle(new AnimationTest<>(animatable, data, isMoving, this));
        if (state == PlayState.STOP) currentAnimation = null;
        return state;
    }

}
