// Stand-in for GeckoLib's com.geckolib.animation.state.BoneSnapshot, written for Valdeno: only the members the mod calls.
package com.geckolib.animation.state;

/** A bone's pose for one render pass (rotations in radians), which bone updaters may change. */
public class BoneSnapshot {
    private float rotX;
    private float rotY;
    private float rotZ;
    private boolean skipRender;

    public BoneSnapshot(float rotX, float rotY, float rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    /** Whether this pass leaves the bone (and its children) out. */
    public void skipRender(boolean skip) {
        this.skipRender = skip;
    }

    public boolean isSkippingRender() {
        return skipRender;
    }
}
