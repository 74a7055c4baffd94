// Stand-in for Minecraft's net.minecraft.core.HolderGetter, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);
}
