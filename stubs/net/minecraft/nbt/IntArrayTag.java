// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data.clone();
    }

    public int[] getAsIntArray() {
        return data.clone();
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof IntArrayTag other && Arrays.equals(data, other.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[I;" + Arrays.toString(data) + "]";
    }
}
