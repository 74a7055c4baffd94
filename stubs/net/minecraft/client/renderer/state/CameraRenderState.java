// Stand-in for Minecraft's net.minecraft.client.renderer.state.CameraRenderState, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.state;

import org.joml.Quaternionf;

/** Where the camera looks this frame; billboards turn by its orientation. */
public class CameraRenderState {
    public final Quaternionf orientation = new Quaternionf();
}
