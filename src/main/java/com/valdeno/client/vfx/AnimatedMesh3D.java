/*
 * Loads and draws frame-animated triangle meshes for visual effects. clip reads a gzipped binary
 * file once per kind and effect path and stores the result in a static map. A failed load is
 * stored as null, so the bad file is only read and logged once. Both duration and submit go
 * through clip. submit turns elapsed ticks into a frame index and, for each material batch that
 * has triangles, submits custom geometry using that material's particle texture, emissive
 * translucent rendering, full brightness and a white color whose alpha is set by the caller.
 */
package com.valdeno.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.ValdenoMod;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Frame-based triangle meshes loaded from gzipped .wbfx resources, cached per path. */
public final class AnimatedMesh3D {
    /**
     * The index in this array is the material index in the file, so its order must match the order
     * of batches in each frame. The file header must declare exactly this many materials, which is
     * 11.
     */
    private static final String[] TEXTURES = {
            "wind_vfx_wind", "wind_vfx_leaf", "wind_vfx_jade", "wind_vfx_dust", "wind_vfx_ceremonial",
            "tide_vfx_mesh_water_deep", "tide_vfx_mesh_water_flow", "tide_vfx_mesh_water_crest",
            "tide_vfx_mesh_foam", "tide_vfx_mesh_jade_facets", "tide_vfx_mesh_ceremonial_glyph"
    };
    /**
     * Keyed by the full resource path. A null value records a load that failed.
     */
    private static final Map<String, Clip> CACHE = new HashMap<>();

    private AnimatedMesh3D() {
    }

    private static Clip clip(final String kind, final String effect) {
        final String path = "/assets/valdeno/" + kind + "/mesh3d_exp9/" + effect + ".wbfx";
        // containsKey is used rather than a null check on get, so a cached failure returns null
        // without reading the file again.
        if (CACHE.containsKey(path)) return CACHE.get(path);
        Clip result = null;
        try (InputStream resource = AnimatedMesh3D.class.getResourceAsStream(path)) {
            if (resource == null) throw new IOException("Missing 3D VFX resource: " + path);
            DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(resource)));
            // The file must begin with the 8-byte ASCII signature "WBFX3D01".
            byte[] magic = input.readNBytes(8);
            if (!Arrays.equals(magic, "WBFX3D01".getBytes(StandardCharsets.US_ASCII)))
                throw new IOException("Invalid 3D VFX signature: " + path);
            // The header continues with three unsigned 16-bit fields: frame count, duration and
            // material count.
            final int frames = input.readUnsignedShort();
            final int duration = input.readUnsignedShort();
            final int materials = input.readUnsignedShort();
            // A duration of at least 1 keeps the modulo and division in submit from dividing by
            // zero. Allowing at least one frame keeps frames().length - 1 from going negative.
            if (frames < 1 || frames > 150 || duration < 1 || materials != TEXTURES.length)
                throw new IOException("Invalid 3D VFX dimensions: " + path);
            Frame[] decoded = new Frame[frames];
            for (int frame = 0; frame < frames; frame++) {
                short[][] batches = new short[materials][];
                for (int material = 0; material < materials; material++) {
                    int triangles = input.readUnsignedShort();
                    // Each material batch is capped at 3500 triangles, which is at most 52,500
                    // shorts.
                    if (triangles > 3500) throw new IOException("VFX geometry budget exceeded");
                    // Each triangle holds three vertices of x, y, z, u, v.
                    short[] flat = new short[triangles * 15];
                    // Values are read as big-endian signed shorts. submit divides positions by 256
                    // and reads u and v as unsigned values scaled by 65535.
                    for (int index = 0; index < flat.length; index++) flat[index] = input.readShort();
                    batches[material] = flat;
                }
                decoded[frame] = new Frame(batches);
            }
            result = new Clip(duration, decoded);
        } catch (Exception exception) {
            System.err.println("[Valdeno] Cannot load 3D VFX " + path + ": " + exception.getMessage());
        }
        // The result is stored even when it is null, so a failed path is never retried.
        CACHE.put(path, result);
        return result;
    }

    public static int duration(final String kind, final String effect) {
        // A null effect or a failed load reports a duration of 1.
        final Clip sample = effect == null ? null : clip(kind, effect);
        return sample == null ? 1 : sample.duration();
    }

    public static void submit(
            final SubmitNodeCollector collector,
            final PoseStack pose,
            final String kind,
            final String effect,
            final float elapsedTicks,
            final boolean looping,
            final float size,
            final int alpha
    ) {
        if (effect == null || alpha <= 0) return;
        Clip sequence = clip(kind, effect);
        if (sequence == null) return;
        // When looping, a duration of 40 and 95 elapsed ticks give 15. Without looping, time is
        // clamped to the range 0 to duration, so 95 gives 40.
        float elapsed = looping ? Math.max(0, elapsedTicks) % sequence.duration() : Math.max(0, Math.min(elapsedTicks, sequence.duration()));
        // The frame is elapsed / duration * (frames - 1), truncated. With 40 ticks and 30 frames,
        // 15 elapsed ticks give 10.875, which becomes frame 10. When elapsed equals duration, the
        // result is the last frame.
        int frame = Math.min(sequence.frames().length - 1, Math.max(0, (int) (elapsed / sequence.duration() * (sequence.frames().length - 1))));
        Frame mesh = sequence.frames()[frame];
        // Alpha is capped at 255 and placed in the top byte over white. For example, an alpha of
        // 90 gives 0x5affffff.
        int color = (Math.min(255, alpha) << 24) | 0x00ffffff;
        for (int material = 0; material < mesh.batches().length; material++) {
            short[] geometry = mesh.batches()[material];
            // Empty batches are skipped so no draw is submitted for an unused material.
            if (geometry.length == 0) continue;
            var texture = ValdenoMod.id("textures/particle/" + TEXTURES[material] + ".png");
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(texture), (matrix, output) -> {
                for (int index = 0; index < geometry.length; index += 15) {
                    float ax = geometry[index] / 256f * size, ay = geometry[index + 1] / 256f * size, az = geometry[index + 2] / 256f * size;
                    float bx = geometry[index + 5] / 256f * size, by = geometry[index + 6] / 256f * size, bz = geometry[index + 7] / 256f * size;
                    float cx = geometry[index + 10] / 256f * size, cy = geometry[index + 11] / 256f * size, cz = geometry[index + 12] / 256f * size;
                    // The two edges from vertex a feed a cross product that gives one flat normal
                    // for the whole triangle.
                    float ux = bx - ax, uy = by - ay, uz = bz - az, vx = cx - ax, vy = cy - ay, vz = cz - az;
                    float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                    float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    // A triangle with near-zero area is dropped before normalizing, which would
                    // otherwise divide by almost zero.
                    if (length < 0.00001f) continue;
                    nx /= length; ny /= length; nz /= length;
                    // Emit the triangle as a quad, repeating the last vertex.
                    for (int vertex = 0; vertex < 4; vertex++) {
                        // Vertices 0, 1 and 2 read offsets 0, 5 and 10, and the fourth vertex
                        // reads offset 10 again.
                        int source = index + (vertex == 3 ? 10 : vertex * 5);
                        output.addVertex(matrix.pose(), geometry[source] / 256f * size, geometry[source + 1] / 256f * size, geometry[source + 2] / 256f * size)
                                .setColor(color)
                                .setUv((geometry[source + 3] & 0xffff) / 65535f, (geometry[source + 4] & 0xffff) / 65535f)
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(0x00f000f0)
                                .setNormal(nx, ny, nz);
                    }
                }
            });
        }
    }

    /**
     * Holds one flat short array per material, indexed as in TEXTURES.
     */
    private record Frame(short[][] batches) {
    }

    /**
     * Duration is measured in the same ticks that submit receives.
     */
    private record Clip(int duration, Frame[] frames) {
    }
}
