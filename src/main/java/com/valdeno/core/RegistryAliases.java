/*
 * Registers id aliases in the entity-type and item registries so that older entity and spawn-egg
 * ids resolve to current ones. initialize pairs each old entity name with its current name through
 * entityAndEgg, which aliases both the entity id and the matching spawn-egg id. It then adds item
 * aliases that fold the per-variant Tocon eggs onto one shared egg, and entity aliases that point
 * older bastion effect ids at current effect ids.
 */
package com.valdeno.core;

import com.valdeno.ValdenoMod;

import net.minecraft.core.registries.BuiltInRegistries;

/** Registry aliases that map renamed entity and item ids to their current ids. */
public final class RegistryAliases {
    private RegistryAliases() {
    }

    public static void initialize() {
        entityAndEgg("tocon_base", "tocon");
        entityAndEgg("tocon_habitante", "tocon_resident");
        entityAndEgg("tocon_corrompido", "tocon_corrupted");
        entityAndEgg("tocon_recolector", "tocon_forager");
        entityAndEgg("tocon_artesano", "tocon_artisan");
        entityAndEgg("tocon_anciano", "tocon_elder");
        entityAndEgg("tocon_guerrero", "tocon_guard");
        entityAndEgg("tocon_explorador", "tocon_scout");

        // Per-variant Tocon eggs all resolve to the shared Tocon egg.
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_resident_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_forager_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_artisan_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_elder_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_guard_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id("tocon_scout_spawn_egg"), ValdenoMod.id("tocon_spawn_egg"));

        entityAndEgg("bastion_primordial", "primordial_bastion");
        entityAndEgg("bastion_marea", "tide_bastion");
        // Both older ids point at the effect id that BastionRegistration registers.
        BuiltInRegistries.ENTITY_TYPE.addAlias(ValdenoMod.id("bastion_effect"),
                ValdenoMod.id("primordial_primordial_bastion_effect"));
        BuiltInRegistries.ENTITY_TYPE.addAlias(ValdenoMod.id("primordial_bastion_effect"),
                ValdenoMod.id("primordial_primordial_bastion_effect"));
        BuiltInRegistries.ENTITY_TYPE.addAlias(ValdenoMod.id("marea_effect"),
                ValdenoMod.id("tide_primordial_bastion_effect"));
        BuiltInRegistries.ENTITY_TYPE.addAlias(ValdenoMod.id("tide_bastion_effect"),
                ValdenoMod.id("tide_primordial_bastion_effect"));
    }

    /**
     * Aliases the entity id and derives the egg target from the canonical name. ("tocon_anciano",
     * "tocon_elder") maps tocon_anciano_spawn_egg to tocon_spawn_egg, while ("tocon_corrompido",
     * "tocon_corrupted") keeps tocon_corrupted_spawn_egg. Canonical "tocon" has no "tocon_" prefix
     * but still yields tocon_spawn_egg through the plain suffix rule.
     */
    private static void entityAndEgg(String old, String canonical) {
        BuiltInRegistries.ENTITY_TYPE.addAlias(ValdenoMod.id(old), ValdenoMod.id(canonical));
        BuiltInRegistries.ITEM.addAlias(ValdenoMod.id(old + "_spawn_egg"),
                ValdenoMod.id(canonical.startsWith("tocon_") && !canonical.equals("tocon_corrupted")
                        ? "tocon_spawn_egg" : canonical + "_spawn_egg"));
    }
}
