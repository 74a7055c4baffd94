/*
 * Caps how many ambient particles of each Kind exist at once per world. Callers claim a Ticket
 * before spawning and release it on removal. tick advances a private clock that expires tickets
 * never released. Each entry point calls reset first, so a change of world object clears all
 * state.
 */
package com.valdeno.client.ambient;

import java.util.ArrayList;
import java.util.List;

/** Shared legibility budgets for delicate woodland particles. */
public final class AmbientParticleBudget {
	public enum Kind { APPARITION, BIRD, RAINBOW }
	public static final class Ticket {
		private final Kind kind;
		private final long expires;
		private Ticket(Kind kind, long expires) { this.kind = kind; this.expires = expires; }
	}

	private static Object world;
	private static long time;
	private static final List<Ticket> active = new ArrayList<>();
	/**
	 * Indexed by Kind ordinal: APPARITION allows 4, BIRD 6 and RAINBOW 1.
	 */
	private static final int[] limits = {4, 6, 1};

	private AmbientParticleBudget() {}

	public static void reset(Object nextWorld) {
		if (world != nextWorld) { world = nextWorld; time = 0; active.clear(); }
	}

	public static void tick(Object currentWorld) {
		reset(currentWorld);
		time++;
		active.removeIf(ticket -> ticket.expires <= time);
	}

	public static Ticket claim(Object currentWorld, Kind kind, int lifetime) {
		reset(currentWorld);
		int count = 0;
		for (Ticket ticket : active) if (ticket.kind == kind) count++;
		if (count >= limits[kind.ordinal()]) return null;
		// A lifetime of 80 claimed at time 100 expires at 182 and is dropped by the tick that
		// reaches 182.
		Ticket ticket = new Ticket(kind, time + Math.max(1, lifetime) + 2);
		active.add(ticket);
		return ticket;
	}

	public static void release(Ticket ticket) { active.remove(ticket); }
}
