// Stand-in for Minecraft's net.minecraft.nbt.FloatTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record FloatTag(float value) implements Tag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
