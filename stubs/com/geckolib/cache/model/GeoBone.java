// Stand-in for GeckoLib's com.geckolib.cache.model.GeoBone, written for Valdeno: only the members the mod calls.
package com.geckolib.cache.model;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

/** A bone of a baked model: its pivot (in model units, 16 a block), rest rotation (radians) and children. */
public class GeoBone {
    public final String name;
    public final GeoBone parent;
    public final List<GeoBone> children = new ArrayList<>();
    public final float pivotX;
    public final float pivotY;
    public final float pivotZ;
    public final float rotX;
    public final float rotY;
    public final float rotZ;

    public GeoBone(String name, GeoBone parent, float[] pivot, float[] rotation) {
        this.name = name;
        this.parent = parent;
        this.pivotX = pivot[0];
        this.pivotY = pivot[1];
        this.pivotZ = pivot[2];
        this.rotX = rotation[0];
        this.rotY = rotation[1];
        this.rotZ = rotation[2];
        if (parent != null) parent.children.add(this);
    }

    public void translateToPivotPoint(PoseStack poseStack) {
        poseStack.translate(pivotX / 16.0F, pivotY / 16.0F, pivotZ / 16.0F);
    }

    public void translateAwayFromPivotPoint(PoseStack poseStack) {
        poseStack.translate(-pivotX / 16.0F, -pivotY / 16.0F, -pivotZ / 16.0F);
    }
}
