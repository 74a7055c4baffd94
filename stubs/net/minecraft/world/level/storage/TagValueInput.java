// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A ValueInput that reads from a CompoundTag. */
public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    public TagValueInput(CompoundTag input) {
        this.input = input;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        try {
            return Optional.ofNullable(codec.parse(fromTag(tag)));
        } catch (IllegalStateException | ClassCastException e) {
            // A value the codec cannot decode is dropped silently here, unlike Minecraft's
            // TagValueInput, which also reports the failed field to its problem reporter before
            // giving an empty result.
            return Optional.empty();
        }
    }

    // The plain tree a codec decodes from (CustomData's codec encodes to it too); bytes were
    // booleans when TagValueOutput wrote them.
    public static Object fromTag(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : compound.keySet()) map.put(key, fromTag(compound.get(key)));
            return map;
        }
        if (tag instanceof ListTag list) {
            List<Object> elements = new ArrayList<>();
            for (Tag element : list) elements.add(fromTag(element));
            return elements;
        }
        if (tag instanceof ByteTag bytes && (bytes.value() == 0 || bytes.value() == 1)) return bytes.value() == 1;
        Optional<String> string = tag.asString();
        if (string.isPresent()) return string.get();
        Optional<Number> number = tag.asNumber();
        if (number.isPresent()) return number.get();
        throw new IllegalStateException("Cannot read " + tag);
    }
}
