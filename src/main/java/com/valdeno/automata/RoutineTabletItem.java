/*
 * Builds a tablet's tooltip from the routine string stored in its custom data. A missing component
 * or key yields an empty string, which shows the empty-tablet lines. Otherwise the string is
 * parsed into an AutomatonProgram and its step count is shown. Up to five steps are then listed
 * with names from opcodeSpanish, followed by a count of the rest.
 */
package com.valdeno.automata;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A tablet carries a routine as an encoded program string under the custom-data key
 * "ValdenoRoutine".
 */
public final class RoutineTabletItem extends Item {
	public RoutineTabletItem(final Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(final ItemStack stack, final TooltipContext context, final TooltipDisplay display,
			final Consumer<Component> tooltip, final TooltipFlag flag) {
		final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		final String routineString = customData != null ? customData.copyTag().getStringOr("ValdenoRoutine", "") : "";

		if (routineString.isBlank()) {
			tooltip.accept(Component.literal("Tablilla de Cobre Ancestral").withStyle(ChatFormatting.GOLD));
			tooltip.accept(Component.literal("Soporte metálico para grabar secuencias lógicas redstone.").withStyle(ChatFormatting.GRAY));
			tooltip.accept(Component.literal("Estado: Vacía").withStyle(ChatFormatting.RED));
			tooltip.accept(Component.literal("▶ Usa Shift + Clic en un autómata para grabar su rutina.").withStyle(ChatFormatting.DARK_GRAY));
		} else {
			// A string that fails to parse becomes the empty program, so a non-blank but invalid
			// routine shows 0 steps and no list, still under the non-empty heading.
			final AutomatonProgram program = AutomatonProgram.parse(routineString);
			tooltip.accept(Component.literal("Tablilla de Cobre Grabada").withStyle(ChatFormatting.GOLD));
			tooltip.accept(Component.literal("✔ Rutina activa: " + program.size() + " pasos").withStyle(ChatFormatting.GREEN));
			
			// Show up to 5 opcodes on tooltip
			final int maxDisplay = Math.min(5, program.size());
			// For example, a 7-step program lists steps 1 to 5, numbered from one, and the line
			// below reports 2 more.
			for (int i = 0; i < maxDisplay; i++) {
				// i stays below size, so get never returns null here; opcodeSpanish still maps
				// null to a fallback name.
				final AutomatonProgram.Opcode op = program.get(i);
				final String opName = opcodeSpanish(op);
				tooltip.accept(Component.literal("  " + (i + 1) + ". " + opName).withStyle(ChatFormatting.YELLOW));
			}
			if (program.size() > 5) {
				tooltip.accept(Component.literal("  ... y " + (program.size() - 5) + " instrucciones más.").withStyle(ChatFormatting.DARK_GRAY));
			}
			tooltip.accept(Component.literal("▶ Clic derecho en un autómata para cargar la rutina.").withStyle(ChatFormatting.AQUA));
			tooltip.accept(Component.literal("▶ Shift + Clic derecho para sobrescribir.").withStyle(ChatFormatting.DARK_GRAY));
		}
	}

	/**
	 * The switch expression must cover every Opcode constant, so a new opcode needs a case here
	 * too.
	 */
	private static String opcodeSpanish(final AutomatonProgram.Opcode op) {
		if (op == null) return "Desconocido";
		return switch (op) {
			case FOLLOW -> "Seguir al Jugador";
			case WAIT -> "Esperar Pausa";
			case PICKUP -> "Recoger Ítems del Suelo";
			case DEPOSIT -> "Depositar en Almacén";
			case RETURN -> "Regresar a la Estación";
			case PATROL -> "Patrullar Perímetro";
			case SIGNAL -> "Emitir Pulso Redstone";
			case IF_ITEM -> "Condición: Si Lleva Ítems";
			case REPEAT2 -> "Bucle: Repetir x2";
			case HARVEST -> "Cosechar Cultivos";
			case REPLANT -> "Replantar Semillas";
			case GUARD -> "Defensa y Ataque";
			case CHARGE -> "Recarga Energética";
		};
	}
}
