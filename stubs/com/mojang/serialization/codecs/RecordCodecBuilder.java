// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder, written for Valdeno: only the members the mod calls.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.MapCodec;

/**
 * One field of a record O (its map codec and getter), or, once applied, the whole record: its
 * fields and the constructor that takes their decoded values in order.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<Object[], O> constructor;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec, List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        this.getter = getter;
        this.codec = codec;
        this.fields = fields;
        this.constructor = constructor;
    }

    /** One field (MapCodec.forGetter makes these). */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec, null, null);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        if (record.fields == null) throw new IllegalStateException("mapCodec needs group(...).apply(...)");
        return new MapCodec<>() {
            @Override
            public void encode(O value, Map<String, Object> into) {
                for (RecordCodecBuilder<O, ?> field : record.fields) field.encodeField(value, into);
            }

            @Override
            public O decode(Map<String, Object> from) {
                Object[] values = new Object[record.fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = record.fields.get(i).codec.decode(from);
                return record.constructor.apply(values);
            }
        };
    }

    private void encodeField(O value, Map<String, Object> into) {
        codec.encode(getter.apply(value), into);
    }

    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new RecordCodecBuilder<>(Function.identity(), null, fields, constructor);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * This stub has group overloads only for three and five fields, while DataFixerUpper's
         * Instance has them for one through sixteen fields.
         */
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        /**
         * The instance argument is ignored here, while DataFixerUpper uses it to combine the
         * fields' decode results; in this stub decoding stops at the first field that throws.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> function) {
            return record(List.of(f1, f2, f3), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    public record P5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                                            RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<F1, F2, F3, F4, F5, O> function) {
            return record(List.of(f1, f2, f3, f4, f5), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]));
        }
    }
}
