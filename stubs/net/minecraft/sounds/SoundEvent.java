// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent, written for Valdeno: only the members the mod calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A sound by id; with no fixed range it is heard as far as its volume carries. Nothing plays here. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
