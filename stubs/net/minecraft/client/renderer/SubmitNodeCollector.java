// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Collects what a frame draws. Nothing is drawn: each submission runs its geometry at once into a
 * buffer that keeps the vertices (in the submitted pose), so what was submitted can be read back.
 */
public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = new PoseStack().last();
        pose.set(poseStack.last());
        Submission submission = new Submission(renderType, new ArrayList<>());
        Buffer buffer = new Buffer(submission.vertices());
        renderer.render(pose, buffer);
        buffer.flush();
        submissions.add(submission);
    }

    /** Everything submitted so far, in order. */
    public List<Submission> submissions() {
        return Collections.unmodifiableList(submissions);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public record Submission(RenderType renderType, List<Vertex> vertices) {
    }

    /** A vertex as submitted: its position after the pose, colour (ARGB), packed light and overlay. */
    public record Vertex(Vector3f position, int color, float u, float v, int light, int overlay) {
    }

    private static final class Buffer implements VertexConsumer {
        private final List<Vertex> vertices;
        private Vector3f position;
        private int color = -1;
        private float u;
        private float v;
        private int light;
        private int overlay;

        Buffer(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        // A position starts the next vertex; the one before it is complete.
        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            flush();
            position = pose.transformPosition(x, y, z, new Vector3f());
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        void flush() {
            if (position != null) vertices.add(new Vertex(position, color, u, v, light, overlay));
            position = null;
        }
    }
}
