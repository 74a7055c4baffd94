/*
 * Registers five module items and one routine tablet item in the game's item registry through
 * static fields, each stackable to one. Provides two-way lookups between module ids 1 to 5 and
 * their items. All registration runs when the class is initialized, which the bodiless initialize
 * method triggers.
 */
package com.valdeno.automata;

import com.valdeno.ValdenoMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class AutomatonModules {
	public static final Item GARDENER = moduleItem("module_gardener", 1, 1);
	public static final Item CARRIER = moduleItem("module_carrier", 2, 1);
	public static final Item SENTINEL = moduleItem("module_sentinel", 3, 1);
	public static final Item FORAGER = moduleItem("module_forager", 4, 1);
	public static final Item AUTONOMOUS = moduleItem("module_autonomous", 5, 1);
	public static final Item TABLET = tabletItem("routine_tablet", 1);

	/**
	 * Both helpers create the registry key from the same identifier, so the item properties carry
	 * the exact key the item is registered under.
	 */
	private static Item moduleItem(final String name, final int moduleId, final int stackSize) {
		final Identifier id = ValdenoMod.id(name);
		final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
		return Registry.register(BuiltInRegistries.ITEM, id,
				new AutomatonModuleItem(new Item.Properties().setId(key).stacksTo(stackSize), moduleId));
	}

	private static Item tabletItem(final String name, final int stackSize) {
		final Identifier id = ValdenoMod.id(name);
		final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
		return Registry.register(BuiltInRegistries.ITEM, id,
				new RoutineTabletItem(new Item.Properties().setId(key).stacksTo(stackSize)));
	}

	/** Returns the module item for the given module id, or null. */
	public static Item itemForModule(final int id) {
		// Inverse of moduleForItem for ids 1 to 5; any other id, such as 0, gives null, which
		// callers must handle.
		return switch (id) {
			case 1 -> GARDENER;
			case 2 -> CARRIER;
			case 3 -> SENTINEL;
			case 4 -> FORAGER;
			case 5 -> AUTONOMOUS;
			default -> null;
		};
	}

	/** Reverse lookup: the module id for a module item, or 0 if it isn't one. */
	public static int moduleForItem(final Item item) {
		// Compares by reference against the registered instances, so only these exact items match;
		// any other item, including the tablet, gives 0.
		if (item == GARDENER) return 1;
		if (item == CARRIER) return 2;
		if (item == SENTINEL) return 3;
		if (item == FORAGER) return 4;
		if (item == AUTONOMOUS) return 5;
		return 0;
	}

	/**
	 * Has no body; calling it forces class initialization, which runs the static field
	 * initializers above and so performs every registration.
	 */
	public static void initialize() {}

	private AutomatonModules() {}
}
