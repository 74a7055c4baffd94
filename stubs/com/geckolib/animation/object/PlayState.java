// Stand-in for GeckoLib's com.geckolib.animation.object.PlayState, written for Valdeno: only the members the mod calls.
package com.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
