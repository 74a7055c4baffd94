// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag, written for Valdeno: only the members the mod calls.
package net.minecraft.nbt;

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
}
