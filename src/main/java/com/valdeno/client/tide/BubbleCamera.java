/*
 * Switches the player to the third-person back camera while riding a bubble trap effect, and
 * restores the earlier camera type on release.
 */
package com.valdeno.client.tide;

import com.valdeno.entity.tide.TideEffectEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.CameraType;

public final class BubbleCamera {
  private static CameraType previous;
  private BubbleCamera() {}
  /**
   * previous holds the camera type from before the trap. On release it is restored only if the
   * camera is still third-person back, so a view the player picked while trapped is kept.
   */
  public static CameraType update(boolean trapped, CameraType current) {
    if (trapped && previous == null) { previous = current; return CameraType.THIRD_PERSON_BACK; }
    if (!trapped && previous != null) { var restored = current == CameraType.THIRD_PERSON_BACK ? previous : current; previous = null; return restored; }
    return current;
  }
  public static void initialize() {
    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      boolean trapped = client.player != null && client.player.getVehicle() instanceof TideEffectEntity fx && fx.kind().equals("bubble_trap");
      CameraType current = client.options.getCameraType(), next = update(trapped, current);
      if (next != current) client.options.setCameraType(next);
    });
  }
}
