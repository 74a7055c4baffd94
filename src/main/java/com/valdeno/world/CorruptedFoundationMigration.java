package com.valdeno.world;

import com.valdeno.ValdenoMod;

import net.minecraft.core.registries.BuiltInRegistries;

/** Registry alias that maps the old corrupted foundation id to the corrupted grove foundation. */
public final class CorruptedFoundationMigration {
    private CorruptedFoundationMigration() {
    }

    /**
     * Runs right after ValdenoBlocks has registered the foundations. The block and its item share
     * the id, so both registries get the alias and old saves resolve either form.
     */
    public static void initialize() {
        BuiltInRegistries.BLOCK.addAlias(ValdenoMod.id("corrupted_foundation"), ValdenoMod.id("corrupted_grove_foundation"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("corrupted_foundation"), ValdenoMod.id("corrupted_grove_foundation"));
    }
}
