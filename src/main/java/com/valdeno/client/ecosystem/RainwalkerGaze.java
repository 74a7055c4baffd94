package com.valdeno.client.ecosystem;

import com.geckolib.animation.state.BoneSnapshot;

import net.minecraft.util.Mth;

/** Applies clamped pitch and yaw, in degrees, to a GeckoLib head bone. */
public final class RainwalkerGaze {
  private RainwalkerGaze() {}

  /**
   * Pitch is limited to -25..35 degrees and yaw to ±45 degrees before the conversion to radians.
   */
  public static void apply(BoneSnapshot head, float pitch, float relativeYaw) {
    // Both axes are negated for the bone's local orientation.
    head.setRotX(-Mth.clamp(pitch, -25F, 35F) * Mth.DEG_TO_RAD);
    head.setRotY(-Mth.clamp(relativeYaw, -45F, 45F) * Mth.DEG_TO_RAD);
  }
}
