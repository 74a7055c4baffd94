// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** An immutable wrapper around a compound tag: every way in and out copies it. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** The tag as a plain tree: compounds become maps, lists lists, numbers and strings themselves. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public Object encodeStart(CustomData value) {
            return TagValueInput.fromTag(value.tag);
        }

        @Override
        public CustomData parse(Object data) {
            if (!(TagValueOutput.toTag(data) instanceof CompoundTag compound)) throw new IllegalStateException("Not a compound: " + data);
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
}
