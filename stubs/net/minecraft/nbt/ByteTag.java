// Stand-in for Minecraft's net.minecraft.nbt.ByteTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
