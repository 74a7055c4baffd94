// Stand-in for Minecraft's net.minecraft.nbt.Tag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    /** A copy to change freely; the plain value tags never change, so they are their own copy. */
    default Tag copy() {
        return this;
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<String> asString() {
        return Optional.empty();
    }
}
