// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public final class Climate {
    private Climate() {}

    // Climate values are stored quantized by 10000: 0.6 becomes 6000.
    static long quantizeCoord(float coord) {
        return (long) (coord * 10000.0F);
    }

    public record Parameter(long min, long max) {
        static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
    }

    // The climate points of a biome source with the value each one yields, in order.
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }
    }
}
