/*
 * Tests the elemental sanctuary's site checks and holds helpers that the other tests in this
 * package reuse: a grass-floored level, a generation context, a start's built pieces and a piece's
 * saved kind. A start is the sanctuary piece followed by four outskirts strips; uneven ground,
 * water under a non-aquatic site and dry ground under an aquatic one each give none.
 */
package com.valdeno.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.junit.jupiter.api.Test;

class ElementalSanctuaryStructureTest {
    static ServerLevel flatLand() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.GRASS_BLOCK, 56);
        return level;
    }

    static Structure.GenerationContext context(ServerLevel level, int chunkX, int chunkZ) {
        // Seed 7 and a biome test that accepts every biome, so biome never decides a result here.
        return new Structure.GenerationContext(new ChunkGenerator(level), new RandomState(), 7L,
                new ChunkPos(chunkX, chunkZ), level, biome -> true);
    }

    static List<StructurePiece> pieces(Optional<Structure.GenerationStub> stub) {
        // orElseThrow makes a missing start fail here with NoSuchElementException rather than at
        // an assertion.
        return stub.orElseThrow().getPiecesBuilder().build().pieces();
    }

    static String kind(StructurePiece piece) {
        // Reads the Kind string from the piece's saved tag, or an empty string when it has none.
        return piece.createTag(new StructurePieceSerializationContext()).getStringOr("Kind", "");
    }

    static ElementalSanctuaryStructure sanctuary(int width, boolean aquatic, int maxTerrainDifference) {
        // A single element of width by 12 by 41 blocks with no connectors, so the sanctuary itself
        // is one piece.
        StructureTemplatePool pool = new StructureTemplatePool(List.of(new StructurePoolElement(width, 12, 41)));
        return new ElementalSanctuaryStructure(new Structure.StructureSettings(HolderSet.direct()), Holder.direct(pool),
                aquatic, maxTerrainDifference, 4);
    }

    static void raise(ServerLevel level, int minX, int maxX, int height) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = -56; z <= 56; z++) {
                // Stacks dirt from y 64 up for height blocks over x minX..maxX and every z in
                // -56..56, making a step at minX.
                for (int y = 64; y < 64 + height; y++) level.setBlock(new BlockPos(x, y, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    @Test
    void theShippedJadeSanctuaryOnAFlatDrySiteGivesAStartRingedByFourOutskirtsStrips() {
        ServerLevel level = flatLand();
        ElementalSanctuaryStructure jade = (ElementalSanctuaryStructure) level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(ValdenoMod.id("jade_sanctuary"));
        List<StructurePiece> pieces = pieces(jade.findGenerationPoint(context(level, -1, -1)));
        assertEquals(5, pieces.size());
        assertEquals(new BoundingBox(-17, 61, -17, -16, 62, -16), pieces.getFirst().getBoundingBox());
        // North and south strips span x -43..10, 26 blocks past the start on each side, and run 26
        // deep from one block beyond it; west and east cover only the start's z rows -17..-16.
        assertEquals(new BoundingBox(-43, 46, -43, 10, 88, -18), pieces.get(1).getBoundingBox());
        assertEquals(new BoundingBox(-43, 46, -15, 10, 88, 10), pieces.get(2).getBoundingBox());
        assertEquals(new BoundingBox(-43, 46, -17, -18, 88, -16), pieces.get(3).getBoundingBox());
        assertEquals(new BoundingBox(-15, 46, -17, 10, 88, -16), pieces.get(4).getBoundingBox());
        for (StructurePiece strip : pieces.subList(1, 5)) {
            assertTrue(strip instanceof SanctuaryOutskirtsPiece);
            assertEquals("jade", kind(strip));
        }
    }

    @Test
    void unevenWetOrTooDryGroundGivesNoSanctuary() {
        ServerLevel uneven = flatLand();
        // A 3-block step at x -4 falls inside the 41-wide site at x -16..24, so a limit of 2
        // refuses it and 3 accepts it.
        raise(uneven, -4, 56, 3);
        assertTrue(sanctuary(41, false, 2).findGenerationPoint(context(uneven, -1, -1)).isEmpty());
        List<StructurePiece> raised = pieces(sanctuary(41, false, 3).findGenerationPoint(context(uneven, -1, -1)));
        assertEquals(new BoundingBox(-16, 63, -16, 24, 74, 24), raised.getFirst().getBoundingBox());

        ServerLevel wet = flatLand();
        for (int x = 0; x <= 24; x++) {
            for (int z = -16; z <= 24; z++) {
                for (int y = 64; y <= 66; y++) wet.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Water over x 0..24 of the site refuses a non-aquatic sanctuary even with a limit of 12,
        // while an aquatic one accepts it and lays tide strips.
        assertTrue(sanctuary(41, false, 12).findGenerationPoint(context(wet, -1, -1)).isEmpty());
        assertEquals("tide", kind(pieces(sanctuary(41, true, 12).findGenerationPoint(context(wet, -1, -1))).get(1)));
        assertTrue(sanctuary(41, true, 12).findGenerationPoint(context(flatLand(), -1, -1)).isEmpty());
        // Width 57 at chunk (-2,-1) on dry flat land gives wind strips.
        assertEquals("wind", kind(pieces(sanctuary(57, false, 2).findGenerationPoint(context(flatLand(), -2, -1))).get(1)));
    }
}
