/*
 * Holds an immutable list of opcodes capped at LIMIT steps. Each editing method returns a new
 * program, or this unchanged when the index is out of range or the edit would exceed the cap.
 * parse and encode convert to and from a comma-separated string of enum names. The longest name
 * has seven characters, so even 18 steps encode to at most 143 characters and parse back within
 * its 280-character bound.
 */
package com.valdeno.automata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AutomatonProgram {
	public enum Opcode {
		FOLLOW, WAIT, PICKUP, DEPOSIT, RETURN, PATROL, SIGNAL, IF_ITEM, REPEAT2,
		HARVEST, REPLANT, GUARD, CHARGE
	}

	public static final int LIMIT = 18;
	private final List<Opcode> steps;

	private AutomatonProgram(final List<Opcode> steps) {
		this.steps = List.copyOf(steps);
	}

	public static AutomatonProgram empty() {
		return new AutomatonProgram(List.of());
	}

	public static AutomatonProgram parse(final String source) {
		// Any failure yields the empty program rather than a partial one. That covers a blank or
		// too-long source, a nineteenth token, a token over 16 characters, or a name valueOf
		// rejects, such as lower-case text or the empty token left by a trailing comma.
		if (source == null || source.length() > 280 || source.isBlank()) return empty();
		final ArrayList<Opcode> result = new ArrayList<>();
		for (final String token : source.split(",", -1)) {
			if (result.size() == LIMIT || token.length() > 16) return empty();
			try { result.add(Opcode.valueOf(token)); } catch (final IllegalArgumentException e) { return empty(); }
		}
		return new AutomatonProgram(result);
	}

	public AutomatonProgram append(final Opcode opcode) {
		if (steps.size() >= LIMIT) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		copy.add(opcode);
		return new AutomatonProgram(copy);
	}

	public AutomatonProgram insert(final int at, final Opcode opcode) {
		if (opcode == null || at < 0 || at > steps.size() || steps.size() >= LIMIT) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		copy.add(at, opcode);
		return new AutomatonProgram(copy);
	}

	public AutomatonProgram removeLast() {
		return steps.isEmpty() ? this : new AutomatonProgram(steps.subList(0, steps.size() - 1));
	}

	public AutomatonProgram moveUp(final int at) {
		if (at <= 0 || at >= steps.size()) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		Collections.swap(copy, at, at - 1);
		return new AutomatonProgram(copy);
	}

	public AutomatonProgram remove(final int at) {
		if (at < 0 || at >= steps.size()) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		copy.remove(at);
		return new AutomatonProgram(copy);
	}

	public AutomatonProgram moveDown(final int at) {
		// Rejects the last index, which has no successor. On an empty program, size minus one is
		// -1, so every index is rejected.
		if (at < 0 || at >= steps.size() - 1) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		Collections.swap(copy, at, at + 1);
		return new AutomatonProgram(copy);
	}

	public AutomatonProgram duplicate(final int at) {
		if (at < 0 || at >= steps.size() || steps.size() >= LIMIT) return this;
		final ArrayList<Opcode> copy = new ArrayList<>(steps);
		// The copy lands right after the original: duplicate(0) on WAIT, PICKUP gives WAIT, WAIT,
		// PICKUP.
		copy.add(at + 1, steps.get(at));
		return new AutomatonProgram(copy);
	}

	public List<Opcode> steps() { return steps; }

	/**
	 * Returns null instead of throwing for an index outside the list.
	 */
	public Opcode get(final int at) { return at >= 0 && at < steps.size() ? steps.get(at) : null; }

	public String encode() { return String.join(",", steps.stream().map(Enum::name).toList()); }

	public int size() { return steps.size(); }
}
