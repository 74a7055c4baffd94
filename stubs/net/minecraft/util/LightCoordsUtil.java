// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil, written for Valdeno: only the members the mod calls.
package net.minecraft.util;

/** Packed light: block light (0..15) in bits 4..7, sky light (0..15) in bits 20..23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 0xF;
    }
}
