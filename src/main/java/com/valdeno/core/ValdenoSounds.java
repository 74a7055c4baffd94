/*
 * Registers the mod's sound events as static fields, each built from a namespaced id by register;
 * calling the empty initialize loads the class, which runs those registrations.
 */
package com.valdeno.core;

import com.valdeno.ValdenoMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ValdenoSounds {
    public static final SoundEvent GLAIVE_SLAM = register("item.glaive.slam");
    public static final SoundEvent HARPOON_VORTEX = register("item.harpoon.vortex");
    public static final SoundEvent TEMPEST_JUMP = register("item.tempest_boots.jump");
    public static final SoundEvent SNAIL_SCOOP = register("entity.lantern_snail.scoop");
    public static final SoundEvent MUSIC_PRIMEVAL_GROVE = register("music.primeval_grove");

    /**
     * Variable-range events take their hearing distance from the playback volume instead of a
     * fixed range.
     */
    private static SoundEvent register(String name) {
        Identifier id = ValdenoMod.id(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public static void initialize() {
    }

    private ValdenoSounds() {
    }
}
