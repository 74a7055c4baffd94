// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where an entity or block entity writes its saved values, by key. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    <T> void store(String key, Codec<T> codec, T value);
}
