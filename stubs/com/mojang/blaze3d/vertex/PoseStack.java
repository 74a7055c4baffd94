// Stand-in for blaze3d's com.mojang.blaze3d.vertex.PoseStack, written for Valdeno: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A stack of transforms: the last pose is the one in use; push copies it, pop drops it. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose last = last();
        poses.push(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose.translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose last = last();
        last.pose.scale(x, y, z);
        // Normals keep their direction under a uniform scale; an uneven one bends them.
        if (x != y || y != z) last.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public void mulPose(Matrix4f transform) {
        Pose last = last();
        last.pose.mul(transform);
        last.normal.mul(new Matrix3f(transform));
    }

    /** One transform: positions and normals. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }
    }
}
