/*
 * Maps each boss attack kind to a fixed row of timing, reach, mesh offset, animation range and
 * opacity, and derives per-tick values from it. Reach can grow with age, damage is limited to an
 * active window, and moving kinds fade out near the end of their life.
 */
package com.valdeno.entity.combat;

public record AttackSpec(String family, String clip, int life, int impact, double radius, double height, float scale,
		float meshY, float meshZ, float firstFrame, float lastFrame, int alpha, boolean moving, boolean terrain) {
	/**
	 * Builds a new record on every call, so each lookup costs one allocation. An unknown kind
	 * throws IllegalArgumentException.
	 */
	public static AttackSpec of(String kind) {
		return switch (kind) {
		case "wind_gust" -> new AttackSpec("wind_vfx", "vfx_attack_gust", 46, 0, 0.45, 0.55, 1.2F, -0.5F, 0.85F, 7.0F, 30.0F, 145, true, false);
		case "wind_cyclone" -> new AttackSpec("wind_vfx", "vfx_attack_cyclone", 60, 30, 4.0, 6.0, 5.0F, 0.0F, 0.0F, 0.0F, 60.0F, 105, false, false);
		case "wind_downburst" -> new AttackSpec("wind_vfx", "vfx_attack_downburst", 48, 30, 4.5, 1.4, 8.5F, 0.0F, 0.0F, 0.0F, 48.0F, 105, false, false);
		case "wind_tempest" -> new AttackSpec("wind_vfx", "vfx_attack_tempest", 80, 66, 5.5, 4.2, 2.9F, 0.0F, 0.0F, 0.0F, 80.0F, 105, false, false);
		case "wind_landing" -> new AttackSpec("wind_vfx", "vfx_land_impact", 28, 10, 4.5, 1.0, 5.8F, 0.0F, 0.0F, 20.0F, 48.0F, 100, false, false);
		case "tide_jet" -> new AttackSpec("tide_vfx", "vfx_marea_waterjet", 30, 0, 0.45, 0.55, 0.95F, -0.12F, 1.0F, 8.0F, 36.0F, 145, true, false);
		case "tide_wave" -> new AttackSpec("tide_vfx", "vfx_marea_tidal_wave", 40, 0, 3.0, 1.0, 2.6F, 0.08F, 0.1F, 10.0F, 48.0F, 125, true, true);
		default -> throw new IllegalArgumentException("Unknown boss attack: " + kind);
		};
	}

	/**
	 * The cyclone radius starts at 3.0 and grows by 0.1 a tick after age 18, capped at 4.0 (age 28
	 * gives 4.0). A terrain kind grows as 1.0 + 0.12 × age up to its radius: the tide wave is 2.2
	 * at age 10 and reaches 3.0 by age 17.
	 */
	public double radiusAt(int age) { if (clip.equals("vfx_attack_cyclone")) return Math.min(radius, 3.0 + Math.max(0, age - 18) * 0.1); return terrain ? Math.min(radius, 1.0 + Math.max(0, age) * 0.12) : radius; }
	/**
	 * Terrain height grows from 0.35 by 0.035 a tick; the tide wave is 0.7 at age 10 and capped at
	 * 1.0.
	 */
	public double heightAt(int age) { return terrain ? Math.min(height, 0.35 + Math.max(0, age) * 0.035) : height; }
	public float verticalScale() { return switch (clip) { case "vfx_attack_downburst" -> 0.42F; case "vfx_land_impact" -> 0.5F; case "vfx_marea_tidal_wave" -> 0.32F; case "vfx_attack_tempest" -> 0.8F; case "vfx_attack_cyclone" -> 0.75F; default -> 1.0F; }; }
	/**
	 * Moving kinds can hit at any age from 1 to life − 1. The cyclone can hit from age 18 to 52.
	 * Other kinds get four ticks starting at impact, so the downburst hits on ages 30 to 33.
	 */
	public boolean active(int age) { return age >= 1 && age < life && (moving || (clip.equals("vfx_attack_cyclone") ? age >= 18 && age <= 52 : age >= impact && age <= impact + 3)); }
	/**
	 * Ticks before the same victim can be hit again. Every kind except the cyclone uses its full
	 * life, so it hits each victim at most once.
	 */
	public int contactDelay() { return clip.equals("vfx_attack_cyclone") ? 12 : life; }
	/**
	 * Linear in age and clamped to the clip range: a gust at age 23 of 46 gives 7 + 0.5 × 23 =
	 * 18.5.
	 */
	public float frame(float age) { return firstFrame + Math.max(0F, Math.min(1F, age / life)) * (lastFrame - firstFrame); }
	/**
	 * Moving kinds fade over their last four ticks: a gust at age 44 gives round(145 × 0.5) = 73.
	 */
	public int opacity(float age) { return moving ? Math.round(alpha * Math.max(0F, Math.min(1F, (life - age) / 4F))) : alpha; }
}
