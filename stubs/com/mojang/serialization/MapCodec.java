// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec, written for Valdeno: only the members the mod calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Encodes a value as entries of a map (an object) and decodes it from them. */
public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> into);

    public abstract A decode(Map<String, Object> from);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public void encode(A ignored, Map<String, Object> into) {
            }

            @Override
            public A decode(Map<String, Object> from) {
                return value;
            }
        };
    }

    /** The whole object (a map) as this map codec reads and writes it. */
    public Codec<A> codec() {
        return new Codec<>() {
            @Override
            public Object encodeStart(A value) {
                Map<String, Object> into = new LinkedHashMap<>();
                encode(value, into);
                return into;
            }

            @Override
            @SuppressWarnings("unchecked")
            public A parse(Object data) {
                if (!(data instanceof Map<?, ?> map)) throw new IllegalStateException("Not a map: " + data);
                return decode((Map<String, Object>) map);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
