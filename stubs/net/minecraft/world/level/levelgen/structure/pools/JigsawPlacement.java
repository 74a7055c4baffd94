// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * A plain jigsaw assembly without rotation. The start pool's first element (in a random order) is
 * placed with its lowest corner at the start position, raised by the surface height at its middle
 * when a heightmap is given. Then, level by level up to maxDepth, each connector of each piece draws
 * from its pool the first element with a connector facing back that fits there: inside the build
 * height, within the maximum distance of the start's middle and overlapping no piece placed before.
 */
public final class JigsawPlacement {
    private JigsawPlacement() {}

    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context,
            Holder<StructureTemplatePool> startPool, Optional<Identifier> startJigsawName, int maxDepth, BlockPos startPos,
            boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap,
            JigsawStructure.MaxDistance maxDistanceFromCenter, PoolAliasLookup aliasLookup,
            DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        // One random per chunk and world seed, so the same chunk assembles the same way.
        RandomSource random = RandomSource.create(context.seed()
                ^ (context.chunkPos().x * 341873128712L + context.chunkPos().z * 132897987541L));
        List<StructurePoolElement> starts = startPool.value().getShuffledTemplates(random);
        if (starts.isEmpty()) return Optional.empty();
        StructurePoolElement startElement = starts.getFirst();
        BoundingBox startBox = startElement.getBoundingBox(startPos);
        int centerX = (startBox.minX() + startBox.maxX()) / 2;
        int centerZ = (startBox.minZ() + startBox.maxZ()) / 2;
        int y = startPos.getY();
        if (projectStartToHeightmap.isPresent()) {
            y += context.chunkGenerator().getBaseHeight(centerX, centerZ, projectStartToHeightmap.get(),
                    context.heightAccessor(), context.randomState());
        }
        startBox.move(0, y - startBox.minY(), 0);
        List<PoolElementStructurePiece> pieces = new ArrayList<>();
        pieces.add(new PoolElementStructurePiece(startElement, startBox, 0));
        Deque<PoolElementStructurePiece> open = new ArrayDeque<>(pieces);
        while (!open.isEmpty()) {
            PoolElementStructurePiece piece = open.poll();
            if (piece.getGenDepth() >= maxDepth) continue;
            BoundingBox box = piece.getBoundingBox();
            BlockPos origin = new BlockPos(box.minX(), box.minY(), box.minZ());
            for (StructurePoolElement.Connector connector : piece.getElement().connectors()) {
                BlockPos joint = origin.offset(connector.pos()).relative(connector.facing());
                PoolElementStructurePiece child = join(connector, joint, pieces, random, piece.getGenDepth() + 1,
                        context.heightAccessor(), centerX, centerZ, maxDistanceFromCenter);
                if (child != null) {
                    pieces.add(child);
                    open.add(child);
                }
            }
        }
        BlockPos position = new BlockPos(centerX, y, centerZ);
        return Optional.of(new Structure.GenerationStub(position, builder -> pieces.forEach(builder::addPiece)));
    }

    // The first element of the connector's pool that fits with one of its connectors at the joint, or null.
    private static PoolElementStructurePiece join(StructurePoolElement.Connector connector, BlockPos joint,
            List<PoolElementStructurePiece> placed, RandomSource random, int depth, LevelHeightAccessor height,
            int centerX, int centerZ, JigsawStructure.MaxDistance maxDistance) {
        for (StructurePoolElement element : connector.pool().value().getShuffledTemplates(random)) {
            for (StructurePoolElement.Connector back : element.connectors()) {
                if (back.facing() != connector.facing().getOpposite()) continue;
                BoundingBox box = element.getBoundingBox(joint.subtract(back.pos()));
                if (fits(box, placed, height, centerX, centerZ, maxDistance)) {
                    return new PoolElementStructurePiece(element, box, depth);
                }
            }
        }
        return null;
    }

    private static boolean fits(BoundingBox box, List<PoolElementStructurePiece> placed, LevelHeightAccessor height,
                                int centerX, int centerZ, JigsawStructure.MaxDistance maxDistance) {
        if (box.minY() < height.getMinY() || box.maxY() > height.getMaxY()) return false;
        int reach = maxDistance.horizontal();
        if (box.minX() < centerX - reach || box.maxX() > centerX + reach
                || box.minZ() < centerZ - reach || box.maxZ() > centerZ + reach) return false;
        for (PoolElementStructurePiece piece : placed) {
            BoundingBox other = piece.getBoundingBox();
            if (box.maxX() >= other.minX() && box.minX() <= other.maxX() && box.maxY() >= other.minY()
                    && box.minY() <= other.maxY() && box.maxZ() >= other.minZ() && box.minZ() <= other.maxZ()) {
                return false;
            }
        }
        return true;
    }
}
