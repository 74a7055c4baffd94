// Stand-in for GeckoLib's com.geckolib.cache.model.cuboid.GeoCube, written for Valdeno: only the members the mod calls.
package com.geckolib.cache.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/** A box of a bone: its lower corner and size (model units) and where its texture starts. */
public record GeoCube(float x, float y, float z, float width, float height, float depth, float u, float v) {
    // Each face as four corners; a corner is 0 (the low side) or 1 (the high side) on x, y and z.
    private static final int[][][] FACES = {
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}}, {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
            {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}}, {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}}, {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    /** Emits the six faces as quads, in blocks, each face mapped onto the box's texture area. */
    public void render(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color,
                       int textureWidth, int textureHeight) {
        Matrix4f matrix = pose.pose();
        for (int face = 0; face < FACES.length; face++) {
            for (int corner = 0; corner < 4; corner++) {
                int[] at = FACES[face][corner];
                buffer.addVertex(matrix, (x + at[0] * width) / 16.0F, (y + at[1] * height) / 16.0F, (z + at[2] * depth) / 16.0F)
                        .setColor(color)
                        .setUv((u + (corner == 1 || corner == 2 ? width : 0)) / textureWidth,
                                (v + (corner >= 2 ? height : 0)) / textureHeight)
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]);
            }
        }
    }
}
