// Stand-in for Minecraft's net.minecraft.resources.RegistryDataLoader, written for Valdeno: only the members the mod calls.
package net.minecraft.resources;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * Reads entries of the data-driven world-generation registries from
 * data/<namespace>/<registry path>/<path>.json on the classpath (the path of worldgen/biome, for a
 * biome), through the codec of their kind. The game reads every file when a server starts; the
 * stand-in reads an entry when its registry is first asked for it, after the mod has registered its
 * codecs. An id without a file, or of a kind not listed here, has no data.
 */
public final class RegistryDataLoader {
    private static final Map<ResourceKey<?>, Codec<?>> CODECS = Map.of(
            Registries.BIOME, Biome.DIRECT_CODEC,
            Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC,
            Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC,
            Registries.STRUCTURE, Structure.DIRECT_CODEC,
            Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC);

    private RegistryDataLoader() {
    }

    /** The entry decoded from its data file, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T read(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        Codec<T> codec = (Codec<T>) CODECS.get(registry);
        if (codec == null) return null;
        String path = "data/" + id.getNamespace() + "/" + registry.identifier().getPath() + "/" + id.getPath() + ".json";
        URL url = RegistryDataLoader.class.getClassLoader().getResource(path);
        if (url == null) return null;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return codec.parse(new Gson().fromJson(reader, Object.class));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
    }
}
