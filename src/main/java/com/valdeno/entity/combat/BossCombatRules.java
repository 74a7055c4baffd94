/*
 * Stateless rules for the wind and tide bosses. They pick the next attack from a distance-based
 * deck and a roll, with fixed follow-ups from phase two, and decide landing, dodging, flight
 * correction and recovery length.
 */
package com.valdeno.entity.combat;

import java.util.List;

/** Pure attack selection rules for the wind and tide bosses. */
public final class BossCombatRules {
	private BossCombatRules() {}

	/**
	 * Lands after two aerial attacks or 280 airborne ticks, whichever comes first.
	 */
	public static boolean needsLanding(int aerialAttacks, int airborneTicks) {
		return aerialAttacks >= 2 || airborneTicks >= 280;
	}

	public static String windAttack(int phase, double distance, String previous, int roll) {
		// From phase two, a cyclone at range 6 or more is always followed by a gust.
		if (phase >= 2 && previous.equals("cyclone") && distance >= 6.0) return "gust";
		List<String> deck = distance < 6.0
			? List.of("downburst", "gust", "cyclone")
			: phase >= 2 ? List.of("gust", "dive", "cyclone", "tempest") : List.of("gust", "dive", "cyclone");
		return pick(deck, previous, roll);
	}

	public static String tideAttack(int phase, double distance, String previous, int roll) {
		// From phase two a dash that ends close is followed by a bite, and a whirlpool
		// at range by a water jet.
		if (phase >= 2 && previous.equals("dash_start") && distance < 3.6) return "bite";
		if (phase >= 2 && previous.equals("whirlpool") && distance >= 5.5) return "water_jet";
		List<String> deck = distance < 3.6 ? List.of("bite", "tail_sweep", "tide_slam")
			: distance < 6.0 ? List.of("tail_sweep", "tide_slam", "water_jet")
			: phase >= 2 ? List.of("water_jet", "dash_start", "whirlpool", "roar") : List.of("water_jet", "dash_start", "whirlpool");
		return pick(deck, previous, roll);
	}

	/**
	 * floorMod keeps negative rolls in range: roll −1 on a three-card deck picks index 2. If that
	 * card equals the previous attack, the next card is used instead, so a deck of distinct cards
	 * never repeats an attack twice in a row.
	 */
	private static String pick(List<String> deck, String previous, int roll) {
		int index = Math.floorMod(roll, deck.size());
		if (deck.get(index).equals(previous)) index = (index + 1) % deck.size();
		return deck.get(index);
	}

	public static boolean canDodge(String action, int cooldown, boolean threat) {
		return threat && cooldown <= 0 && (action.equals("idle") || action.equals("pursue")
			|| action.equals("fly") || action.equals("glide"));
	}

	/**
	 * A height error of 5 gives 0.5, clamped to 0.24; an error of −1 gives −0.1.
	 */
	public static double flightVertical(double heightError) {
		// Proportional correction toward the target height, clamped for climbing and sinking.
		return Math.max(-0.27, Math.min(0.24, heightError * 0.1));
	}

	/**
	 * Recovery gets shorter in later phases: 18, 16, then 14 ticks for wind, and 22, 18, then 16
	 * for tide.
	 */
	public static int windRecovery(int phase) { return phase == 3 ? 14 : phase == 2 ? 16 : 18; }
	public static int tideRecovery(int phase) { return phase == 3 ? 16 : phase == 2 ? 18 : 22; }
	public static boolean vulnerable(String action) { return action.equals("recover") || action.equals("land_impact") || action.equals("dash_stop"); }
}
