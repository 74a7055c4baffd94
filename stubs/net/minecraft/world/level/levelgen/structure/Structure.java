// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    // A structure definition: its "type" names the registered structure type whose codec reads the
    // rest. The stand-in reads definitions and writes none.
    public static final Codec<Structure> DIRECT_CODEC = new Codec<>() {
        @Override
        public Object encodeStart(Structure value) {
            throw new UnsupportedOperationException("The stand-in does not write structure definitions");
        }

        @Override
        @SuppressWarnings("unchecked")
        public Structure parse(Object data) {
            if (!(data instanceof Map<?, ?> map)) throw new IllegalStateException("Not a map: " + data);
            Identifier type = Identifier.parse(Codec.STRING.parse(map.get("type")));
            StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.getValue(type);
            if (structureType == null) throw new IllegalStateException("Unknown structure type " + type);
            return structureType.codec().decode((Map<String, Object>) map);
        }
    };

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    // The settings field every structure codec starts with.
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> ((Structure) structure).settings);
    }

    public abstract StructureType<?> type();

    // Where the structure would start in the context's chunk, with the pieces it would place; empty if it does not fit there.
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    // The biomes a structure may start in. Definitions name them as "#namespace:tag", one id or a
    // list of ids; a tag's ids resolve to the biomes the registry has (or reads) when the definition is read.
    public record StructureSettings(HolderSet<Biome> biomes) {
        private static final Codec<HolderSet<Biome>> BIOMES = new Codec<>() {
            @Override
            public Object encodeStart(HolderSet<Biome> value) {
                return value.stream()
                        .map(holder -> holder.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered biome " + holder)))
                        .map(key -> key.identifier().toString())
                        .toList();
            }

            @Override
            public HolderSet<Biome> parse(Object data) {
                Registry<Biome> registry = new RegistryAccess().lookupOrThrow(Registries.BIOME);
                if (data instanceof String text && text.startsWith("#")) {
                    TagKey<Biome> tag = TagKey.create(Registries.BIOME, Identifier.parse(text.substring(1)));
                    return new HolderSet.Direct<>(TagLoader.entries(tag).stream()
                            .flatMap(id -> registry.get(id).stream()).<Holder<Biome>>map(holder -> holder).toList());
                }
                List<Holder<Biome>> holders = new ArrayList<>();
                for (Object id : data instanceof List<?> list ? list : List.of(data)) {
                    holders.add(registry.getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(Codec.STRING.parse(id)))));
                }
                return new HolderSet.Direct<>(holders);
            }
        };

        public static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            private final MapCodec<HolderSet<Biome>> biomes = BIOMES.fieldOf("biomes");

            @Override
            public void encode(StructureSettings value, Map<String, Object> into) {
                biomes.encode(value.biomes(), into);
            }

            @Override
            public StructureSettings decode(Map<String, Object> from) {
                return new StructureSettings(biomes.decode(from));
            }
        };
    }

    // What a structure sees of the chunk it is tried in. The stand-in's generator reads its
    // terrain and biomes from a level; validBiome says which biomes the structure may start in.
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // Asks the biome at the surface of the chunk's middle column.
        public boolean couldValidBiomeExistOnTopOfChunkCenter() {
            int x = chunkPos.getMinBlockX() + 8;
            int z = chunkPos.getMinBlockZ() + 8;
            int y = chunkGenerator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState) - 1;
            return validBiome.test(chunkGenerator.getBiome(new BlockPos(x, y, z)));
        }
    }

    // A found start: its position, and what adds its pieces. Each getPiecesBuilder call runs the
    // generator into a new builder.
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
