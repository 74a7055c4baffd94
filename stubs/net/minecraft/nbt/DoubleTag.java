// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record DoubleTag(double value) implements Tag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
