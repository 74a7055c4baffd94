// Stand-in for Minecraft's net.minecraft.nbt.LongTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
