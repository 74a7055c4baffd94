// Stand-in for Minecraft's net.minecraft.core.Registry, written for Valdeno: only the members the mod calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;

/**
 * A registry: values stored under their ids (in registration order) with their keys and holders.
 * Aliases map old ids to registered ones; every lookup by id resolves them.
 */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Identifier> aliases = new HashMap<>();
    // Like the game's defaulted registries (air, empty fluid, pig): asked for a missing id they
    // answer with this entry, and an unregistered value reports this id.
    private final Identifier defaultId;
    // A data-driven registry (see RegistryAccess) reads an entry it does not hold from its data file.
    private final boolean fromData;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, false);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this(key, defaultId, false);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId, boolean fromData) {
        this.key = key;
        this.defaultId = defaultId;
        this.fromData = fromData;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(ResourceKey.create(registry.key, id), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.add(key, value);
    }

    private synchronized Holder.Reference<T> add(ResourceKey<T> entryKey, T value) {
        if (!entryKey.isFor(key)) throw new IllegalStateException("Key " + entryKey + " does not belong to registry " + key);
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Makes lookups of {@code from} answer with the entry registered as {@code to}. */
    public synchronized void addAlias(Identifier from, Identifier to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    private Identifier resolve(Identifier id) {
        Identifier current = id;
        // Follows alias chains; a cycle ends at the last unseen id.
        for (int i = 0; i < 16 && !byId.containsKey(current); i++) {
            Identifier next = aliases.get(current);
            if (next == null) break;
            current = next;
        }
        return current;
    }

    private Holder.Reference<T> holderFor(Identifier id) {
        if (id == null) return null;
        Holder.Reference<T> holder = byId.get(resolve(id));
        if (holder == null && fromData) {
            T value = RegistryDataLoader.read(key, id);
            if (value != null) holder = add(ResourceKey.create(key, id), value);
        }
        return holder;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? defaultId : holder.key().identifier();
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = holderFor(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    public boolean containsKey(Identifier id) {
        return holderFor(id) != null;
    }

    public boolean containsKey(ResourceKey<T> entryKey) {
        return holderFor(entryKey.identifier()) != null;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(holderFor(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(holderFor(entryKey.identifier()));
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = holderFor(entryKey.identifier());
        if (holder == null) throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
        return holder;
    }

    /** The registered holder of the value, or a direct holder (no key, no tags) for an unregistered one. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }
}
