// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    // The head's turn from the body (yRot) and its pitch (xRot), in degrees.
    public float yRot;
    public float xRot;
    // Ticks since death, 0 while alive.
    public float deathTime;
    public float scale = 1.0F;
}
