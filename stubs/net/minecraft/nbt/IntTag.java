// Stand-in for Minecraft's net.minecraft.nbt.IntTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
