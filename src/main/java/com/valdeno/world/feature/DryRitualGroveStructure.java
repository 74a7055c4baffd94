/*
 * A jigsaw-built grove structure that runs a normal jigsaw assembly from the chunk's minimum
 * corner and keeps it only under two conditions. The assembly must have exactly the required piece
 * count. The terrain under the pieces' footprints must be dry, above sea level and within a small
 * height range. Accepted pieces are shifted vertically so the grove floor sits at a clamped median
 * surface height. The generation stub then adds the pieces plus outskirts built by
 * ElementalSanctuaryStructure.
 */
package com.valdeno.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * A compact ritual grove assembled from ordinary Jigsaw pieces.
 *
 * <p>Only assemblies with exactly the required number of pieces are accepted, and only on dry, fairly even
 * terrain above sea level; otherwise the structure is not placed.</p>
 */
public final class DryRitualGroveStructure extends Structure {
    /**
     * size is limited to 0..20 and becomes the jigsaw depth.
     */
    public static final MapCodec<DryRitualGroveStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(structure -> structure.startPool),
            Codec.intRange(0, 20).fieldOf("size").forGetter(structure -> structure.depth)
    ).apply(instance, DryRitualGroveStructure::new));

    /** Number of pieces a complete grove consists of. */
    private static final int REQUIRED_PIECES = 5;
    /**
     * Terrain is sampled every third block in X and Z across the assembled bounding box.
     */
    private static final int TERRAIN_SAMPLE_STEP = 3;
    /**
     * Largest allowed gap between the highest and lowest sampled surface.
     */
    private static final int MAX_TERRAIN_RELIEF = 6;
    /**
     * The grove floor lies this many blocks above the bottom of the structure's bounding box.
     */
    private static final int FLOOR_TO_SURFACE_OFFSET = 4;
    /** Maximum jigsaw assembly distance from the start position. */
    private static final int MAX_ASSEMBLY_DISTANCE = 64;

    /**
     * Shared by all instances; type() returns null until registerType has been called.
     */
    private static StructureType<DryRitualGroveStructure> registeredType;

    private final Holder<StructureTemplatePool> startPool;
    private final int depth;

    public DryRitualGroveStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, int depth) {
        super(settings);
        this.startPool = startPool;
        this.depth = depth;
    }

    static void registerType(StructureType<DryRitualGroveStructure> type) {
        registeredType = type;
    }

    @Override public StructureType<?> type() {
        return registeredType;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (!context.couldValidBiomeExistOnTopOfChunkCenter()) return Optional.empty();
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        ChunkGenerator generator = context.chunkGenerator();
        LevelHeightAccessor heightAccessor = context.heightAccessor();
        RandomState randomState = context.randomState();
        // Because a heightmap is passed, the jigsaw start Y is taken relative to the
        // WORLD_SURFACE_WG surface; the final height is recomputed after sampling.
        BlockPos start = new BlockPos(x, -FLOOR_TO_SURFACE_OFFSET, z);
        Optional<GenerationStub> candidate = JigsawPlacement.addPieces(context, startPool, Optional.empty(), depth,
                start, false, Optional.of(Heightmap.Types.WORLD_SURFACE_WG),
                new JigsawStructure.MaxDistance(MAX_ASSEMBLY_DISTANCE),
                PoolAliasLookup.create(List.of(), start, context.seed()), DimensionPadding.ZERO,
                LiquidSettings.IGNORE_WATERLOGGING);
        if (candidate.isEmpty()) return Optional.empty();
        PiecesContainer pieces = candidate.orElseThrow().getPiecesBuilder().build();
        // Any other count, larger or smaller, rejects the chunk.
        if (pieces.pieces().size() != REQUIRED_PIECES) return Optional.empty();

        BoundingBox box = pieces.calculateBoundingBox();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        ArrayList<Integer> surfaces = new ArrayList<>();
        // Only grid points inside at least one piece's own footprint are sampled, so gaps between
        // pieces inside the overall box do not count.
        for (int px = box.minX(); px <= box.maxX(); px += TERRAIN_SAMPLE_STEP) {
            for (int pz = box.minZ(); pz <= box.maxZ(); pz += TERRAIN_SAMPLE_STEP) {
                boolean occupied = false;
                for (StructurePiece piece : pieces.pieces()) {
                    BoundingBox footprint = piece.getBoundingBox();
                    if (px >= footprint.minX() && px <= footprint.maxX()
                            && pz >= footprint.minZ() && pz <= footprint.maxZ()) {
                        occupied = true;
                        break;
                    }
                }
                if (!occupied) continue;
                // Both heights come from the generator's noise, not from placed blocks; they
                // differ where fluid sits above the floor.
                int surface = generator.getBaseHeight(px, pz, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
                int floor = generator.getBaseHeight(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, randomState);
                // Reject columns at or below sea level or covered by fluid.
                if (surface <= generator.getSeaLevel() || surface != floor) return Optional.empty();
                surfaces.add(surface);
                min = Math.min(min, surface);
                max = Math.max(max, surface);
                // Checked after each sample, so a site fails as soon as its relief exceeds six.
                if (max - min > MAX_TERRAIN_RELIEF) return Optional.empty();
            }
        }
        surfaces.sort(Integer::compare);
        // For an even count this is the upper of the two middle values.
        int median = surfaces.get(surfaces.size() / 2);
        // Keep the chosen surface within three blocks of both the highest and the lowest sample.
        median = Mth.clamp(median, max - 3, min + 3);
        // Relief is at most 6, so max-3 never exceeds min+3. For example, samples 70, 71, 71 and
        // 76 give median 71, clamped to 73. With box.minY 65 the offset is 4, moving the bottom to
        // 69.
        int offset = median - FLOOR_TO_SURFACE_OFFSET - box.minY();
        for (StructurePiece piece : pieces.pieces()) piece.move(0, offset, 0);

        BoundingBox movedBox = pieces.calculateBoundingBox();
        // This equals the clamped median, since every piece moved by the same offset.
        int groveFloorY = movedBox.minY() + FLOOR_TO_SURFACE_OFFSET;
        // The stub is centred on the moved box; its builder adds the pieces and then the
        // outskirts, tagged "grove" at the floor height.
        return Optional.of(new GenerationStub(movedBox.getCenter(), builder -> {
            pieces.pieces().forEach(builder::addPiece);
            ElementalSanctuaryStructure.addMayanOutskirts(builder, movedBox, "grove", groveFloorY, heightAccessor);
        }));
    }
}
