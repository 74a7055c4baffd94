// Stand-in for Minecraft's net.minecraft.nbt.StringTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Objects;
import java.util.Optional;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }
}
