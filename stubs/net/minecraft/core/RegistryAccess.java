// Stand-in for Minecraft's net.minecraft.core.RegistryAccess, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * The registries a server sees: the built-in ones, plus data-driven ones (biomes, structures,
 * damage types...) made on first use. The stand-in runs one server per JVM, so every instance
 * shares the same data-driven registries; values go in with Registry.register, or are read from
 * their data files (RegistryDataLoader) when first asked for.
 */
public class RegistryAccess {
    private static final Map<ResourceKey<?>, Registry<?>> DATA_DRIVEN = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> builtIn = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (builtIn != null) return (Registry<T>) builtIn;
        return (Registry<T>) DATA_DRIVEN.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<Object>>) k, null, true));
    }
}
