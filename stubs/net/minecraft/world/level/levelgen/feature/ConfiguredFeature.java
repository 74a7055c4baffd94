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
// codec (registered in FEATURE_TYPE) reads the config into the feature itself. The stand-in reads
// configured features and writes none.
public record ConfiguredFeature(Feature feature) {
    public static final Codec<ConfiguredFeature> DIRECT_CODEC = new Codec<>() {
        @Override
        public Object encodeStart(ConfiguredFeature value) {
            throw new UnsupportedOperationException("The stand-in does not write configured features");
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
}
