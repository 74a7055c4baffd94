// Stand-in for Minecraft's net.minecraft.sounds.SoundSource, written for Valdeno: only the members the mod calls.
package net.minecraft.sounds;

/** The volume slider a sound belongs to. */
public enum SoundSource {
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
