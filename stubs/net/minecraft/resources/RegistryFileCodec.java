// Stand-in for Minecraft's net.minecraft.resources.RegistryFileCodec, written for Valdeno: only the members the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

/** A reference to a registry entry: its id, resolved in the server's registry, or the entry itself written inline. */
public final class RegistryFileCodec {
    private RegistryFileCodec() {
    }

    public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new Codec<>() {
            @Override
            public Object encodeStart(Holder<E> value) {
                return value.unwrapKey().<Object>map(key -> key.identifier().toString())
                        .orElseGet(() -> elementCodec.encodeStart(value.value()));
            }

            @Override
            public Holder<E> parse(Object data) {
                if (!(data instanceof String id)) return Holder.direct(elementCodec.parse(data));
                Registry<E> registry = new RegistryAccess().lookupOrThrow(registryKey);
                return registry.getOrThrow(ResourceKey.create(registryKey, Identifier.parse(id)));
            }
        };
    }
}
