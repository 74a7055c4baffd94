// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** An immutable wrapper around a compound tag: every way in and out copies it. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** The tag as a plain tree: compounds become maps, lists lists, numbers and strings themselves. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public Object encodeStart(CustomData value) {
            return toTree(value.tag);
        }

        @Override
        public CustomData parse(Object data) {
            if (!(fromTree(data) instanceof CompoundTag compound)) throw new IllegalStateException("Not a compound: " + data);
            return new CustomData(compound);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** Edits a copy of the stack's data; an edit that leaves it empty removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(copy);
        if (copy.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, new CustomData(copy));
        }
    }

    private static Object toTree(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : compound.keySet()) map.put(key, toTree(compound.get(key)));
            return map;
        }
        if (tag instanceof ListTag list) {
            List<Object> elements = new ArrayList<>();
            for (Tag element : list) elements.add(toTree(element));
            return elements;
        }
        if (tag instanceof IntArrayTag array) {
            List<Object> elements = new ArrayList<>();
            for (int value : array.getAsIntArray()) elements.add(value);
            return elements;
        }
        if (tag instanceof StringTag string) return string.value();
        if (tag instanceof ByteTag bytes) return bytes.value();
        return tag.asNumber().orElseThrow(() -> new IllegalStateException("Cannot encode " + tag));
    }

    private static Tag fromTree(Object data) {
        if (data instanceof Map<?, ?> map) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<?, ?> entry : map.entrySet()) compound.put((String) entry.getKey(), fromTree(entry.getValue()));
            return compound;
        }
        if (data instanceof List<?> list) {
            ListTag tags = new ListTag();
            for (Object element : list) tags.add(fromTree(element));
            return tags;
        }
        if (data instanceof String string) return StringTag.valueOf(string);
        if (data instanceof Boolean bool) return ByteTag.valueOf((byte) (bool ? 1 : 0));
        if (data instanceof Byte number) return ByteTag.valueOf(number);
        if (data instanceof Integer number) return IntTag.valueOf(number);
        if (data instanceof Long number) return LongTag.valueOf(number);
        if (data instanceof Float number) return FloatTag.valueOf(number);
        if (data instanceof Number number) return DoubleTag.valueOf(number.doubleValue());
        throw new IllegalStateException("Cannot decode " + data);
    }
}
