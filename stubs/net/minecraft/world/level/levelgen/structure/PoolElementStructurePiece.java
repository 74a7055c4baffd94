// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

// A pool element placed by a jigsaw assembly. With no template behind it, it places no blocks, and
// the stand-in does not save it.
public class PoolElementStructurePiece extends StructurePiece {
    private static final StructurePieceType TYPE = (context, tag) -> {
        throw new UnsupportedOperationException("Jigsaw pieces are not saved in the stand-in");
    };

    private final StructurePoolElement element;

    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox box, int genDepth) {
        super(TYPE, genDepth, box);
        this.element = element;
    }

    public StructurePoolElement getElement() {
        return element;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
    }
}
