/*
 * Turns the day clock, raw light, pose and a configured strength into a Burrow Deer eye-glow value
 * from 0 to 1; it reads no game state itself.
 */
package com.valdeno.client.ecosystem;

/** Pure day/night and darkness decision for Burrow Deer eyes; rendering only applies these values. */
public final class DeerEyeGlow {
	private DeerEyeGlow() {
	}

	public static float intensity(long dayTime, int rawLight, String pose, double configured) {
		long clock = Math.floorMod(dayTime, 24_000L);
		// Night rises linearly over ticks 12000–14000 (13000 gives 0.5), holds 1 until 22000, then
		// falls back to 0 at 24000.
		float night = clock < 12_000L ? 0F
				: clock < 14_000L ? (clock - 12_000L) / 2_000F
						: clock < 22_000L ? 1F : (24_000L - clock) / 2_000F;
		float darkFallback = Math.max(0F, (12 - Math.min(15, Math.max(0, rawLight))) / 12F);
		float dark = Math.max(night, darkFallback * 0.85F);
		// Full darkness with configured 1 gives 0.16 + 0.76 = 0.92; in full light at noon it gives
		// the 0.16 floor.
		float intensity = (0.16F + 0.76F * dark) * (float) Math.max(0, Math.min(1, configured));
		if ("burrow_hide".equals(pose) || "emerge".equals(pose)) {
			intensity *= 0.18F;
		}
		return Math.max(0F, Math.min(1F, intensity));
	}
}
