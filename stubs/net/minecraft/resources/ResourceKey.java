// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, written for Valdeno: only the members the mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/**
 * This stub defines no toString, so a key prints as Object's default text, unlike the game's,
 * which shows its registry and location.
 */
public final class ResourceKey<T> {
    // Keys are interned like the game's, so == works between equal keys.
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return (ResourceKey<T>) create(registryKey.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return create(Identifier.withDefaultNamespace("root"), identifier);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(Identifier registryName, Identifier identifier) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + "/" + identifier, k -> new ResourceKey<>(registryName, identifier));
    }

    public Identifier identifier() {
        return identifier;
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registryName.equals(registryKey.identifier());
    }
}
