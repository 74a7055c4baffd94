/*
 * Maps a module id to a starter AutomatonProgram by appending a fixed list of opcodes, in order,
 * to an empty program.
 */
package com.valdeno.automata;

public final class AutomatonModulePresets {
	/**
	 * Builds through append, so any opcode beyond AutomatonProgram.LIMIT would be dropped without
	 * error; the lists below have at most six steps.
	 */
	private static AutomatonProgram of(final AutomatonProgram.Opcode... commands) {
		AutomatonProgram program = AutomatonProgram.empty();
		for (final AutomatonProgram.Opcode command : commands) program = program.append(command);
		return program;
	}

	/**
	 * For example, module 2 yields IF_ITEM, PICKUP, DEPOSIT, RETURN in that order, and an unknown
	 * id gets an empty program rather than null.
	 */
	public static AutomatonProgram forModule(final int module) {
		return switch (module) {
			case 1 -> of(AutomatonProgram.Opcode.HARVEST, AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.REPLANT, AutomatonProgram.Opcode.DEPOSIT, AutomatonProgram.Opcode.RETURN, AutomatonProgram.Opcode.CHARGE); // Botánico
			case 2 -> of(AutomatonProgram.Opcode.IF_ITEM, AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.DEPOSIT, AutomatonProgram.Opcode.RETURN); // Transportador
			case 3 -> of(AutomatonProgram.Opcode.PATROL, AutomatonProgram.Opcode.GUARD, AutomatonProgram.Opcode.REPEAT2, AutomatonProgram.Opcode.WAIT, AutomatonProgram.Opcode.RETURN); // Centinela
			case 4 -> of(AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.RETURN, AutomatonProgram.Opcode.DEPOSIT, AutomatonProgram.Opcode.WAIT); // Recolector
			case 5 -> of(AutomatonProgram.Opcode.CHARGE, AutomatonProgram.Opcode.IF_ITEM, AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.DEPOSIT, AutomatonProgram.Opcode.RETURN); // Autónomo
			default -> AutomatonProgram.empty();
		};
	}

	private AutomatonModulePresets() {}
}
