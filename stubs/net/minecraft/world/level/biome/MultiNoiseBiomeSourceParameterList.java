// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSourceParameterList {
    // CinderwoodClimateMixin shadows this field and replaces it at the constructor's tail.
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Preset preset, HolderGetter<Biome> biomes) {
        this.parameters = preset.provider.apply(biomes);
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }

    // A preset builds its list from the biome lookup it is given. The stand-in's tables are small
    // hand-made samples of the climate space, not the game's: a few points per biome, enough for
    // the mod's rewrite of the overworld list to have Forest entries to act on.
    public static final class Preset {
        public static final Preset OVERWORLD = new Preset(biomes -> list(biomes,
                entry(Biomes.PLAINS, -0.45F, 0.2F, -0.1F, 0.1F, -0.11F, 0.55F, 0.05F, 0.45F, -1.0F, 1.0F),
                entry(Biomes.FOREST, -0.15F, 0.2F, -0.1F, 0.1F, 0.03F, 0.3F, -0.2225F, 0.05F, -1.0F, -0.6F),
                entry(Biomes.FOREST, -0.15F, 0.2F, -0.1F, 0.1F, 0.03F, 0.3F, -0.375F, -0.2225F, -1.0F, -0.6F),
                entry(Biomes.FOREST, -0.15F, 0.2F, -0.1F, 0.1F, 0.03F, 0.3F, -0.2225F, 0.05F, -0.5F, -0.05F),
                entry(Biomes.FLOWER_FOREST, -0.15F, 0.2F, -1.0F, -0.35F, 0.03F, 0.3F, -0.2225F, 0.45F, -0.05F, 0.05F),
                entry(Biomes.BIRCH_FOREST, 0.2F, 0.55F, 0.1F, 0.3F, 0.03F, 0.3F, -0.2225F, 0.45F, -1.0F, 1.0F),
                entry(Biomes.OLD_GROWTH_BIRCH_FOREST, 0.2F, 0.55F, 0.1F, 0.3F, 0.03F, 0.3F, -0.2225F, 0.45F, 0.05F, 0.4F),
                entry(Biomes.DARK_FOREST, 0.2F, 0.55F, 0.3F, 1.0F, 0.03F, 0.3F, -0.2225F, 0.45F, -1.0F, 1.0F),
                entry(Biomes.TAIGA, -0.45F, -0.15F, 0.1F, 0.3F, 0.03F, 0.3F, -0.2225F, 0.45F, -1.0F, 1.0F),
                entry(Biomes.OLD_GROWTH_PINE_TAIGA, -0.45F, -0.15F, 0.3F, 1.0F, 0.03F, 0.3F, -0.2225F, 0.45F, -1.0F, 0.0F),
                entry(Biomes.OLD_GROWTH_SPRUCE_TAIGA, -0.45F, -0.15F, 0.3F, 1.0F, 0.03F, 0.3F, -0.2225F, 0.45F, 0.0F, 1.0F),
                entry(Biomes.MEADOW, -0.15F, 0.2F, -1.0F, 0.1F, 0.3F, 1.0F, -0.78F, -0.375F, -1.0F, 1.0F),
                entry(Biomes.STONY_PEAKS, 0.2F, 0.55F, -1.0F, 1.0F, 0.3F, 1.0F, -1.0F, -0.78F, -1.0F, 1.0F),
                entry(Biomes.JUNGLE, 0.55F, 1.0F, 0.3F, 1.0F, 0.03F, 0.3F, -0.2225F, 0.45F, -1.0F, 1.0F),
                entry(Biomes.SWAMP, -0.45F, 0.55F, -1.0F, 1.0F, -0.11F, 0.03F, 0.55F, 1.0F, -1.0F, 1.0F),
                entry(Biomes.MANGROVE_SWAMP, 0.55F, 1.0F, -1.0F, 1.0F, -0.11F, 0.03F, 0.55F, 1.0F, -1.0F, 1.0F)));
        /**
         * The game's nether preset also lists soul sand valley, warped forest and basalt deltas;
         * this stub has only these two biomes.
         */
        public static final Preset NETHER = new Preset(biomes -> list(biomes,
                entry(Biomes.NETHER_WASTES, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F),
                entry(Biomes.CRIMSON_FOREST, 0.4F, 0.4F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)));

        private final Function<HolderGetter<Biome>, Climate.ParameterList<Holder<Biome>>> provider;

        private Preset(Function<HolderGetter<Biome>, Climate.ParameterList<Holder<Biome>>> provider) {
            this.provider = provider;
        }

        // Ranges are given as min/max pairs of temperature, humidity, continentalness, erosion and
        // weirdness; depth and offset are 0 (surface biomes).
        private static Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry(ResourceKey<Biome> biome,
                float temperatureMin, float temperatureMax, float humidityMin, float humidityMax,
                float continentalnessMin, float continentalnessMax, float erosionMin, float erosionMax,
                float weirdnessMin, float weirdnessMax) {
            // The game adds each surface biome twice, at depth 0 and again at depth 1; this stub
            // gives each entry one point, at depth 0.
            Climate.ParameterPoint point = new Climate.ParameterPoint(
                    Climate.Parameter.span(temperatureMin, temperatureMax),
                    Climate.Parameter.span(humidityMin, humidityMax),
                    Climate.Parameter.span(continentalnessMin, continentalnessMax),
                    Climate.Parameter.span(erosionMin, erosionMax),
                    Climate.Parameter.span(0.0F, 0.0F),
                    Climate.Parameter.span(weirdnessMin, weirdnessMax),
                    0L);
            return Pair.of(point, biome);
        }

        @SafeVarargs
        private static Climate.ParameterList<Holder<Biome>> list(HolderGetter<Biome> biomes,
                Pair<Climate.ParameterPoint, ResourceKey<Biome>>... entries) {
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = new ArrayList<>();
            for (Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry : entries) {
                values.add(Pair.of(entry.getFirst(), biomes.getOrThrow(entry.getSecond())));
            }
            return new Climate.ParameterList<>(values);
        }
    }
}
