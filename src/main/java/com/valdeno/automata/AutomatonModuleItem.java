/*
 * Builds an item whose hover text depends on an integer module id fixed at construction. When the
 * game asks for the tooltip, appendHoverText switches on that id. Ids 1 to 5 each add a gold role
 * title, a gray description and three feature lines. Any other id adds one generic gray line.
 * Every path then ends with the same dark-gray usage hint, so a tooltip always has at least two
 * lines.
 */
package com.valdeno.automata;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * AutomatonModules registers one instance per id from 1 to 5, and the same numbers select presets
 * in AutomatonModulePresets and items in AutomatonModules.itemForModule.
 */
public final class AutomatonModuleItem extends Item {
	/**
	 * Set once in the constructor and never changed; it picks the tooltip branch and is exposed
	 * through getModuleId for callers that need the number rather than the item.
	 */
	private final int moduleId;

	public AutomatonModuleItem(final Properties properties, final int moduleId) {
		super(properties);
		this.moduleId = moduleId;
	}

	public int getModuleId() {
		return moduleId;
	}

	@Override
	public void appendHoverText(final ItemStack stack, final TooltipContext context,
			final TooltipDisplay display, final Consumer<Component> tooltip,
			final TooltipFlag flag) {
		// Each numbered case emits exactly five lines. For example, id 3 yields its title, a
		// description, a stat line whose numbers are written into the text rather than read from
		// any attribute, and two feature lines, giving six lines with the hint.
		switch (moduleId) {
			case 1 -> {
				tooltip.accept(Component.literal("Rol: Jardinero Botánico").withStyle(ChatFormatting.GOLD));
				tooltip.accept(Component.literal("Brazos de poda y sensores agrícolas ancestrales.").withStyle(ChatFormatting.GRAY));
				tooltip.accept(Component.literal("✔ Cosecha cultivos maduros y replanta semillas.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Deposita frutos cosechados en almacenes vinculados.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Sensor de brotes silvestres.").withStyle(ChatFormatting.DARK_GREEN));
			}
			case 2 -> {
				tooltip.accept(Component.literal("Rol: Transportador de Carga").withStyle(ChatFormatting.GOLD));
				tooltip.accept(Component.literal("Mochila de transporte y compartimentos mecánicos.").withStyle(ChatFormatting.GRAY));
				tooltip.accept(Component.literal("✔ Carga y descarga entre estaciones y puntos de ruta.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Respeta filtros selectivos de almacén (Todo, Minerales, etc).").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Retorno seguro y caravanas coordinadas.").withStyle(ChatFormatting.AQUA));
			}
			case 3 -> {
				tooltip.accept(Component.literal("Rol: Guardián Centinela").withStyle(ChatFormatting.GOLD));
				tooltip.accept(Component.literal("Placas de cobre balístico y núcleo táctico reactivo.").withStyle(ChatFormatting.GRAY));
				tooltip.accept(Component.literal("⚔ Daño: 8 HP | Blindaje: 8 Blindaje | Salud: 30 HP").withStyle(ChatFormatting.RED));
				tooltip.accept(Component.literal("✔ Patrulla perimetral activa contra monstruos hostiles.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Ataque barrido y escudo de dispersión.").withStyle(ChatFormatting.YELLOW));
			}
			case 4 -> {
				tooltip.accept(Component.literal("Rol: Recolector Silvestre").withStyle(ChatFormatting.GOLD));
				tooltip.accept(Component.literal("Pala dentada con imán de vacío para recursos sueltos.").withStyle(ChatFormatting.GRAY));
				tooltip.accept(Component.literal("✔ Barre el suelo recogiendo ítems y recursos caídos.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Recolecta flores, hongos y brotes del entorno.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Alerta de recursos en el terreno.").withStyle(ChatFormatting.LIGHT_PURPLE));
			}
			case 5 -> {
				tooltip.accept(Component.literal("Rol: Autómata Autónomo").withStyle(ChatFormatting.GOLD));
				tooltip.accept(Component.literal("Procesador de redstone de alta frecuencia.").withStyle(ChatFormatting.GRAY));
				tooltip.accept(Component.literal("✔ Ejecuta rutinas complejas desde Tablillas de Cobre.").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Auto-recarga eficiente (+50% duración de batería).").withStyle(ChatFormatting.GREEN));
				tooltip.accept(Component.literal("✔ Bucle lógico de repetición ininterrumpido.").withStyle(ChatFormatting.BLUE));
			}
			// Any id outside 1 to 5, including 0 or a negative value, gets this single line
			// instead of a role block.
			default -> tooltip.accept(Component.literal("Módulo Ancestral para Autómata").withStyle(ChatFormatting.GRAY));
		}
		// This sits outside the switch, so it is appended after whichever branch ran and stays
		// last in every tooltip.
		tooltip.accept(Component.literal("▶ Clic derecho en un autómata o en la Mesa para equipar.").withStyle(ChatFormatting.DARK_GRAY));
	}
}
