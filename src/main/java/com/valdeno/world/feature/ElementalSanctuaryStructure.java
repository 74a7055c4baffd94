/*
 * Builds an Elemental Sanctuary from a jigsaw start pool at a chunk's corner and decides whether
 * it may be placed. It checks the footprint's surface heights and water depth, then shifts it
 * vertically so its floor meets the ground. The generation stub it returns adds the moved pieces
 * plus four outskirts pieces around them. findGenerationPoint moves the pieces before calling
 * detectKind and addMayanOutskirts, so both see the final, moved box.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.valdeno.core.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * The Elemental Sanctuary: a jigsaw structure assembled from one start pool. The
 * {@code aquatic} field selects the water variant; land sanctuaries are rejected
 * when their footprint is too wet.
 *
 * <p>Placement checks the biome before assembly, rejects footprints whose surface
 * height varies more than {@code max_terrain_difference}, then shifts the pieces
 * vertically so the template floor sits near the ground and rings the result with
 * outskirts pieces.</p>
 */
public final class ElementalSanctuaryStructure extends Structure {
    /**
     * Out-of-range values make decoding fail: max_terrain_difference allows 0 to 12 and defaults
     * to 2, and floor_offset allows 4 to 16 and defaults to 4.
     */
    public static final MapCodec<ElementalSanctuaryStructure> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(settingsCodec(instance),
                            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(structure -> structure.startPool),
                            Codec.BOOL.fieldOf("aquatic").forGetter(structure -> structure.aquatic),
                            Codec.intRange(0, 12).optionalFieldOf("max_terrain_difference", 2)
                                    .forGetter(structure -> structure.maxTerrainDifference),
                            Codec.intRange(4, 16).optionalFieldOf("floor_offset", 4)
                                    .forGetter(structure -> structure.floorOffset))
                    .apply(instance, ElementalSanctuaryStructure::new));

    private final Holder<StructureTemplatePool> startPool;
    private final boolean aquatic;
    private final int maxTerrainDifference;
    private final int floorOffset;

    /**
     * The parameter order must match the order of fields in the CODEC group, because apply passes
     * them positionally.
     */
    public ElementalSanctuaryStructure(StructureSettings settings,
                                       Holder<StructureTemplatePool> startPool,
                                       boolean aquatic,
                                       int maxTerrainDifference,
                                       int floorOffset) {
        super(settings);
        this.startPool = startPool;
        this.aquatic = aquatic;
        this.maxTerrainDifference = maxTerrainDifference;
        this.floorOffset = floorOffset;
    }

    @Override
    public StructureType<?> type() {
        return ValdenoFeatures.ELEMENTAL_SANCTUARY;
    }

    /**
     * The kind of sanctuary, which picks the outskirts flavor. Aquatic sanctuaries
     * are "tide"; land sanctuaries are "wind" when the assembled footprint is wider
     * than 55 blocks, otherwise "jade".
     */
    private String detectKind(BoundingBox box) {
        if (aquatic) return "tide";
        // Aquatic sanctuaries are "tide" whatever their size; for land, an X span of 56 gives
        // "wind" and 55 gives "jade".
        return box.getXSpan() > 55 ? "wind" : "jade";
    }

    /**
     * Adds four {@link SanctuaryOutskirtsPiece}s (north, south, west, east) that
     * together form a ring around the inner complex bounding box.
     */
    public static void addMayanOutskirts(StructurePiecesBuilder builder, BoundingBox inner,
                                         String kind, int floorY, LevelHeightAccessor heightAccessor) {
        // The north and south strips run the full width plus r on each side and so hold the
        // corners, while west and east cover only iz0..iz1; the four boxes therefore never
        // overlap. For an inner box with x 0..40 and z 0..30, north covers x -r..40+r and z
        // -r..-1.
        int r = SanctuaryOutskirtsPiece.OUTSKIRT_RADIUS; // ruin reach beyond the complex footprint
        // The vertical span is 18 below to 24 above the floor, kept two blocks inside the world
        // limits: floorY 70 gives 52..94.
        int minY = Math.max(heightAccessor.getMinY() + 2, floorY - 18);
        int maxY = Math.min(heightAccessor.getMaxY() - 2, floorY + 24);
        int cx = inner.getCenter().getX();
        int cz = inner.getCenter().getZ();
        int ix0 = inner.minX();
        int iz0 = inner.minZ();
        int ix1 = inner.maxX();
        int iz1 = inner.maxZ();
        BoundingBox north = new BoundingBox(ix0 - r, minY, iz0 - r, ix1 + r, maxY, iz0 - 1);
        BoundingBox south = new BoundingBox(ix0 - r, minY, iz1 + 1, ix1 + r, maxY, iz1 + r);
        BoundingBox west = new BoundingBox(ix0 - r, minY, iz0, ix0 - 1, maxY, iz1);
        BoundingBox east = new BoundingBox(ix1 + 1, minY, iz0, ix1 + r, maxY, iz1);
        // Each piece receives the same center, floor and inner bounds, so every strip knows where
        // the complex lies.
        builder.addPiece(new SanctuaryOutskirtsPiece(north, kind, cx, floorY, cz, ix0, iz0, ix1, iz1));
        builder.addPiece(new SanctuaryOutskirtsPiece(south, kind, cx, floorY, cz, ix0, iz0, ix1, iz1));
        builder.addPiece(new SanctuaryOutskirtsPiece(west, kind, cx, floorY, cz, ix0, iz0, ix1, iz1));
        builder.addPiece(new SanctuaryOutskirtsPiece(east, kind, cx, floorY, cz, ix0, iz0, ix1, iz1));
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (!ConfigManager.get().encounters.sanctuariesEnabled) return Optional.empty();
        // This cheap biome check runs before the costly jigsaw assembly.
        if (!context.couldValidBiomeExistOnTopOfChunkCenter()) return Optional.empty();

        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        ChunkGenerator generator = context.chunkGenerator();
        LevelHeightAccessor heightAccessor = context.heightAccessor();
        RandomState randomState = context.randomState();

        // Because the start is projected to WORLD_SURFACE_WG, the Y of -3 is added to the surface
        // height, so the start piece begins three blocks below ground; depth 1 and a 64-block
        // reach keep the assembly small.
        BlockPos start = new BlockPos(x, -3, z);
        Optional<GenerationStub> candidate = JigsawPlacement.addPieces(context, startPool, Optional.empty(), 1, start, false,
                Optional.of(Heightmap.Types.WORLD_SURFACE_WG), new JigsawStructure.MaxDistance(64),
                PoolAliasLookup.create(List.of(), start, context.seed()), DimensionPadding.ZERO,
                LiquidSettings.IGNORE_WATERLOGGING);
        if (candidate.isEmpty()) return Optional.empty();

        // The container is built once; the same pieces are moved below and later handed to the
        // stub's builder.
        PiecesContainer pieces = candidate.orElseThrow().getPiecesBuilder().build();
        if (pieces.isEmpty()) return Optional.empty();
        BoundingBox box = pieces.calculateBoundingBox();

        // Samples lie every four blocks from each box minimum, so an X range of 0..10 samples 0, 4
        // and 8.
        int wet = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        List<Integer> surfaces = new ArrayList<>();
        for (int px = box.minX(); px <= box.maxX(); px += 4) {
            for (int pz = box.minZ(); pz <= box.maxZ(); pz += 4) {
                int surface = generator.getBaseHeight(px, pz, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
                int floor = generator.getBaseHeight(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, randomState);
                surfaces.add(surface);
                min = Math.min(min, surface);
                max = Math.max(max, surface);
                // Rejection happens as soon as the spread is exceeded: with the default of 2,
                // samples of 64 and 67 give 3 and fail.
                if (max - min > maxTerrainDifference) return Optional.empty();
                // A land sample counts as wet when the surface is more than 2 above the ocean
                // floor; the fifth such sample rejects the site. An aquatic sample counts whenever
                // the surface is above the floor.
                if (!aquatic && surface - floor > 2 && ++wet > 4) return Optional.empty();
                if (aquatic && surface > floor) wet++;
            }
        }
        // An aquatic sanctuary needs at least one wet sample.
        if (aquatic && wet == 0) return Optional.empty();

        // Terrace: shift the build so its template floor sits at the footprint's
        // median surface height, but never more than two blocks above the lowest sample.
        surfaces.sort(Integer::compare);
        // With an even count, size / 2 picks the upper median: for 64, 65, 66, 66 it picks 66.
        int median = surfaces.isEmpty() ? min : surfaces.get(surfaces.size() / 2);
        // This caps the target at two above the lowest sample: samples 62, 66, 66 give a median of
        // 66 but a target of 64.
        int targetSurface = Math.min(median, min + 2);
        int floorHeightInTemplate = floorOffset - 1; // floor height above the assembled box's min Y
        // With floor_offset 4 the floor is 3 above the box bottom; a box min Y of 60 and a target
        // of 66 give an offset of 66 - 3 - 60 = 3.
        int offset = targetSurface - floorHeightInTemplate - box.minY(); // negative = sink, positive = raise
        // A site is rejected when the moved box would fall below the world's minimum or reach its
        // maximum height.
        if (box.minY() + offset < heightAccessor.getMinY() || box.maxY() + offset >= heightAccessor.getMaxY()) return Optional.empty();

        // move changes the pieces in place, so the container captured by the stub holds the
        // shifted pieces.
        for (StructurePiece piece : pieces.pieces()) piece.move(0, offset, 0);
        BoundingBox movedBox = pieces.calculateBoundingBox();
        // The moved floor Y anchors the outskirts build.
        int floorY = movedBox.minY() + floorHeightInTemplate;
        String kind = detectKind(movedBox);
        BlockPos center = movedBox.getCenter();
        // The lambda runs when the stub's pieces are built, adding the complex first and then the
        // ring around movedBox.
        return Optional.of(new GenerationStub(center, builder -> {
            pieces.pieces().forEach(builder::addPiece);
            addMayanOutskirts(builder, movedBox, kind, floorY, heightAccessor);
        }));
    }
}
