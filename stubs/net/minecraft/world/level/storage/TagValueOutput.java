// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** A ValueOutput that writes into a CompoundTag; buildResult() hands the tag over. */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;

    public TagValueOutput() {
        this(new CompoundTag());
    }

    private TagValueOutput(CompoundTag output) {
        this.output = output;
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    // A value the codec cannot encode is left out, as the game logs and skips it.
    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        Object encoded;
        try {
            encoded = codec.encodeStart(value);
        } catch (IllegalStateException e) {
            return;
        }
        output.put(key, toTag(encoded));
    }

    // Codecs encode to plain trees (maps, lists, strings, numbers, booleans); each becomes its tag
    // (CustomData's codec decodes through here too).
    public static Tag toTag(Object data) {
        if (data instanceof Map<?, ?> map) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<?, ?> entry : map.entrySet()) compound.put((String) entry.getKey(), toTag(entry.getValue()));
            return compound;
        }
        if (data instanceof List<?> list) {
            ListTag tags = new ListTag();
            for (Object element : list) tags.add(toTag(element));
            return tags;
        }
        if (data instanceof String string) return StringTag.valueOf(string);
        if (data instanceof Boolean bool) return ByteTag.valueOf((byte) (bool ? 1 : 0));
        if (data instanceof Byte number) return ByteTag.valueOf(number);
        if (data instanceof Integer number) return IntTag.valueOf(number);
        if (data instanceof Long number) return LongTag.valueOf(number);
        if (data instanceof Float number) return FloatTag.valueOf(number);
        if (data instanceof Number number) return DoubleTag.valueOf(number.doubleValue());
        throw new IllegalStateException("Cannot store " + data + " in a tag");
    }
}
