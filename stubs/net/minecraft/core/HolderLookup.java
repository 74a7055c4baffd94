// Stand-in for Minecraft's net.minecraft.core.HolderLookup, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
