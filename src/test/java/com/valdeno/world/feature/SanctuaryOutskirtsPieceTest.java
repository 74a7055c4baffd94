/*
 * Builds structures on flat land, runs their pieces' block placement and then scans the world to
 * check what the outskirts strips left behind. generate writes blocks into the level through
 * postProcess, so find has to run after it; the starts come from the shared sanctuary and grove
 * helpers.
 */
package com.valdeno.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.block.ResinLanternEntity;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.block.ValdenoBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.junit.jupiter.api.Test;

class SanctuaryOutskirtsPieceTest {
    /** Post-processes, chunk by chunk as the game does, every piece over every chunk it overlaps. */
    static void generate(ServerLevel level, List<StructurePiece> pieces) {
        // The union of all piece boxes fixes which chunks are visited; orElseThrow fails on an
        // empty piece list.
        BoundingBox all = BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList()).orElseThrow();
        ChunkGenerator generator = new ChunkGenerator(level);
        // >> 4 floors toward negative infinity, so a box edge at x -51 gives chunk -4 (blocks
        // -64..-49), not -3.
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++) {
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // The clip box is the chunk's full column, so a piece spanning several chunks is
                // handed over in several calls.
                BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(),
                        chunk.getMinBlockX() + 15, level.getMaxY(), chunk.getMinBlockZ() + 15);
                for (StructurePiece piece : pieces) {
                    BoundingBox box = piece.getBoundingBox();
                    // Only x and z are compared, since the clip box spans every height.
                    if (box.maxX() < chunkBox.minX() || box.minX() > chunkBox.maxX()
                            || box.maxZ() < chunkBox.minZ() || box.minZ() > chunkBox.maxZ()) continue;
                    // A fresh RandomSource seeded 0 for every piece and chunk makes each call
                    // start from the same random sequence; the pivot is the chunk's corner at y 0.
                    piece.postProcess(level, new StructureManager(), generator, RandomSource.create(0), chunkBox, chunk,
                            new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ()));
                }
            }
        }
    }

    static List<BlockPos> find(ServerLevel level, Predicate<BlockState> wanted) {
        List<BlockPos> found = new ArrayList<>();
        // Covers x and z -56..56 and y 60..75, 113 x 113 x 16 = 204,304 positions; blocks outside
        // that range are never found.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-56, 60, -56), new BlockPos(56, 75, 56))) {
            // betweenClosed hands back one mutable position that it moves on, so immutable() is
            // needed before storing it.
            if (wanted.test(level.getBlockState(pos))) found.add(pos.immutable());
        }
        return found;
    }

    @Test
    void jadeOutskirtsLayRoadsWithLanternPostsAndRuins() {
        ServerLevel level = ElementalSanctuaryStructureTest.flatLand();
        generate(level, ElementalSanctuaryStructureTest.pieces(ElementalSanctuaryStructureTest.sanctuary(41, false, 2)
                .findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1))));
        assertTrue(level.getBlockState(new BlockPos(6, 63, -23)).is(Blocks.CHISELED_STONE_BRICKS));
        assertTrue(level.getBlockState(new BlockPos(4, 63, 0)).is(Blocks.GRASS_BLOCK));
        List<BlockPos> lanterns = find(level, state -> state.is(ValdenoBlocks.JADE_SUN_LANTERN));
        // A lantern post: jade lantern on chiseled stone bricks on mossy cobblestone, checked
        // straight down.
        assertTrue(lanterns.stream().anyMatch(pos -> level.getBlockState(pos.below()).is(Blocks.CHISELED_STONE_BRICKS)
                && level.getBlockState(pos.below(2)).is(Blocks.MOSSY_COBBLESTONE)));
        assertFalse(find(level, state -> state.is(Blocks.DECORATED_POT) || state.is(Blocks.LILY_PAD)).isEmpty());
    }

    @Test
    void groveOutskirtsHaveGladesWithALitBrazierAndAnUnlitResinLantern() {
        ServerLevel level = ElementalSanctuaryStructureTest.flatLand();
        generate(level, ElementalSanctuaryStructureTest.pieces(DryRitualGroveStructureTest.grove(1)
                .findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1))));
        // Exactly four lit root braziers, as many as the grove's strips.
        assertEquals(4, find(level, state -> state.is(ValdenoBlocks.ROOT_BRAZIER)
                && state.getValue(BlockStateProperties.LIT)).size());
        List<BlockPos> lanterns = find(level, state -> state.is(RestorationBlocks.RESIN_LANTERN));
        assertTrue(lanterns.size() >= 4);
        // Every resin lantern must be unlit and hold no fuel; the block entity is cast, so a
        // lantern without a ResinLanternEntity throws.
        for (BlockPos pos : lanterns) {
            assertFalse(level.getBlockState(pos).getValue(BlockStateProperties.LIT));
            assertEquals(0, ((ResinLanternEntity) level.getBlockEntity(pos)).fuel());
        }
    }
}
