// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, written for Valdeno: only the members the mod calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Encodes values to a plain tree (Map with String keys, List, String, Number, Boolean) and
 * decodes them back. A value that does not fit throws IllegalStateException.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = primitive("boolean", Boolean.class::isInstance, Boolean.class::cast);
    Codec<String> STRING = primitive("string", String.class::isInstance, String.class::cast);
    /**
     * This stub's INT rejects a fractional number such as 2.5, while the library's INT takes any
     * number and keeps its intValue, so 2.5 decodes there as 2.
     */
    Codec<Integer> INT = primitive("int", Codec::isInteger, data -> ((Number) data).intValue());

    /**
     * Failures throw here, unlike DataFixerUpper, where encodeStart and parse also take a
     * DynamicOps and return a DataResult that carries the error instead of throwing.
     */
    Object encodeStart(A value);

    A parse(Object data);

    default MapCodec<A> fieldOf(String name) {
        return field(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(name, this, true, defaultValue);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return mapped(this, to, from);
    }

    /** Integers in min..max inclusive; others fail to decode (and to encode). */
    static Codec<Integer> intRange(int min, int max) {
        return checkedRange(min, max);
    }

    /** A map stored as an object; keys go through {@code keyCodec} and must encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return objectMap(keyCodec, elementCodec);
    }

    private static boolean isInteger(Object data) {
        return (data instanceof Integer || data instanceof Long || data instanceof Short || data instanceof Byte)
                || (data instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                && n.doubleValue() >= Integer.MIN_VALUE && n.doubleValue() <= Integer.MAX_VALUE);
    }

    private static <A> Codec<A> primitive(String name, Predicate<Object> accepts, Function<Object, A> read) {
        return new Codec<>() {
            @Override
            public Object encodeStart(A value) {
                return value;
            }

            @Override
            public A parse(Object data) {
                if (!accepts.test(data)) throw new IllegalStateException("Not a " + name + ": " + data);
                return read.apply(data);
            }
        };
    }

    private static Codec<Integer> checkedRange(int min, int max) {
        return new Codec<>() {
            @Override
            public Object encodeStart(Integer value) {
                check(value);
                return value;
            }

            @Override
            public Integer parse(Object data) {
                return check(Codec.INT.parse(data));
            }

            private Integer check(Integer value) {
                if (value < min || value > max) throw new IllegalStateException("Value " + value + " outside of range [" + min + ":" + max + "]");
                return value;
            }
        };
    }

    private static <A, S> Codec<S> mapped(Codec<A> codec, Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codec<>() {
            @Override
            public Object encodeStart(S value) {
                return codec.encodeStart(from.apply(value));
            }

            @Override
            public S parse(Object data) {
                return to.apply(codec.parse(data));
            }
        };
    }

    private static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public Object encodeStart(List<A> value) {
                return value.stream().map(element::encodeStart).toList();
            }

            @Override
            public List<A> parse(Object data) {
                if (!(data instanceof List<?> list)) throw new IllegalStateException("Not a list: " + data);
                return list.stream().map(element::parse).toList();
            }
        };
    }

    private static <K, V> Codec<Map<K, V>> objectMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public Object encodeStart(Map<K, V> value) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    Object key = keyCodec.encodeStart(entry.getKey());
                    if (!(key instanceof String s)) throw new IllegalStateException("Map key does not encode to a string: " + key);
                    out.put(s, elementCodec.encodeStart(entry.getValue()));
                }
                return out;
            }

            @Override
            public Map<K, V> parse(Object data) {
                if (!(data instanceof Map<?, ?> map)) throw new IllegalStateException("Not a map: " + data);
                Map<K, V> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    out.put(keyCodec.parse(entry.getKey()), elementCodec.parse(entry.getValue()));
                }
                return out;
            }
        };
    }

    /** A named field; an optional one falls back to its default when absent (and is left out when equal to it). */
    private static <A> MapCodec<A> field(String name, Codec<A> codec, boolean optional, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> into) {
                if (optional && Objects.equals(value, defaultValue)) return;
                into.put(name, codec.encodeStart(value));
            }

            @Override
            public A decode(Map<String, Object> from) {
                if (!from.containsKey(name)) {
                    if (optional) return defaultValue;
                    throw new IllegalStateException("No key " + name + " in " + from);
                }
                return codec.parse(from.get(name));
            }
        };
    }
}
