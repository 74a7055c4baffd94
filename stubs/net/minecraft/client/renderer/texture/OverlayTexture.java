// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.texture;

/** The hurt/flash overlay, packed as u (white flash, 0..15) | v (red tint: 3 hurt, 10 none) << 16. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int u(float whiteOverlay) {
        return (int) (whiteOverlay * 15.0F);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
