/*
 * Registers the workbench menu type as WORKBENCH; the empty initialize only loads the class so
 * this registration runs.
 */
package com.valdeno.automata;

import com.valdeno.ValdenoMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class AutomatonMenus {
    public static final MenuType<AutomatonStationMenu> WORKBENCH = Registry.register(
        BuiltInRegistries.MENU, ValdenoMod.id("automaton_workbench"),
        new MenuType<>((id, inv) -> new AutomatonStationMenu(id, inv, BlockPos.ZERO),
            FeatureFlags.DEFAULT_FLAGS));

    private AutomatonMenus() {
    }

    public static void initialize() {
    }
}
