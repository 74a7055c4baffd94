// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** Saved values read back by key; a missing key or a value of another kind gives the fallback. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    Optional<Long> getLong(String key);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    // Empty when the key is missing or its value does not decode.
    <T> Optional<T> read(String key, Codec<T> codec);
}
