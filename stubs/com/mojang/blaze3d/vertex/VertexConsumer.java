// Stand-in for blaze3d's com.mojang.blaze3d.vertex.VertexConsumer, written for Valdeno: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices one attribute at a time: a position starts a vertex, the setters fill it in. */
public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);
}
