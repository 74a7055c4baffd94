// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFileCodec;

// A feature with its settings: {"type": <feature type id>, "config": {...}}. The feature type's
// codec (registered in FEATURE_TYPE) reads the config into the feature itself.
public record ConfiguredFeature(Feature feature) {
    public static final Codec<ConfiguredFeature> DIRECT_CODEC = new Codec<>() {
        @Override
        public Object encodeStart(ConfiguredFeature value) {
            return Map.of("type", BuiltInRegistries.FEATURE_TYPE.getKey(value.feature().codec()).toString(),
                    "config", encodeConfig(value.feature().codec(), value.feature()));
        }

        @Override
        public ConfiguredFeature parse(Object data) {
            if (!(data instanceof Map<?, ?> map)) throw new IllegalStateException("Not a map: " + data);
            Identifier type = Identifier.parse(Codec.STRING.parse(map.get("type")));
            MapCodec<? extends Feature> codec = BuiltInRegistries.FEATURE_TYPE.getValue(type);
            if (codec == null) throw new IllegalStateException("Unknown feature type " + type);
            return new ConfiguredFeature(codec.codec().parse(map.get("config")));
        }
    };
    public static final Codec<Holder<ConfiguredFeature>> CODEC = RegistryFileCodec.create(Registries.CONFIGURED_FEATURE, DIRECT_CODEC);

    @SuppressWarnings("unchecked")
    private static <F extends Feature> Object encodeConfig(MapCodec<F> codec, Feature feature) {
        return codec.codec().encodeStart((F) feature);
    }
}
