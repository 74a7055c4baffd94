// Stand-in for GeckoLib's com.geckolib.animation.RawAnimation, written for Valdeno: only the members the mod calls.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A sequence of animation stages: each an animation name and how it plays (once, looped, held at its end). */
public final class RawAnimation {
    private enum LoopType {
        PLAY_ONCE,
        LOOP,
        HOLD_ON_LAST_FRAME
    }

    private record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    private RawAnimation then(String animationName, LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof RawAnimation other && stages.equals(other.stages));
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }
}
