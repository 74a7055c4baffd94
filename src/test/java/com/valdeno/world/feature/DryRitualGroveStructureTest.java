/*
 * Checks that the dry ritual grove builds a clearing from nested pools and rings it with four
 * grove strips, and that other size arguments, wet ground or sea-level ground give no start. Its
 * pools come from crossing and grove, while the flat world, context, piece list and kind reading
 * are borrowed from ElementalSanctuaryStructureTest.
 */
package com.valdeno.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.junit.jupiter.api.Test;

class DryRitualGroveStructureTest {
    /** A square element with a connector in the middle of each side, all drawing from the pool. */
    static StructurePoolElement crossing(int size, Holder<StructureTemplatePool> pool) {
        // For size 17, mid is 8, so the connectors sit at (8,0,0), (16,0,8), (8,0,16) and (0,0,8).
        int mid = size / 2;
        return new StructurePoolElement(size, 8, size,
                new StructurePoolElement.Connector(new BlockPos(mid, 0, 0), Direction.NORTH, pool),
                new StructurePoolElement.Connector(new BlockPos(size - 1, 0, mid), Direction.EAST, pool),
                new StructurePoolElement.Connector(new BlockPos(mid, 0, size - 1), Direction.SOUTH, pool),
                new StructurePoolElement.Connector(new BlockPos(0, 0, mid), Direction.WEST, pool));
    }

    /** A grove of a 17-block clearing with a 9-block arm on each side, and 5-block tips beyond the arms. */
    static DryRitualGroveStructure grove(int size) {
        // Tips connect only to this empty pool, so nothing can attach beyond a tip.
        Holder<StructureTemplatePool> none = Holder.direct(new StructureTemplatePool(List.of()));
        Holder<StructureTemplatePool> tips = Holder.direct(new StructureTemplatePool(List.of(crossing(5, none))));
        Holder<StructureTemplatePool> arms = Holder.direct(new StructureTemplatePool(List.of(crossing(9, tips))));
        StructureTemplatePool clearing = new StructureTemplatePool(List.of(crossing(17, arms)));
        return new DryRitualGroveStructure(new Structure.StructureSettings(HolderSet.direct()), Holder.direct(clearing), size);
    }

    @Test
    void onDryGroundAboveTheSeaTheGroveStandsWithItsOutskirts() {
        ServerLevel level = ElementalSanctuaryStructureTest.flatLand();
        List<StructurePiece> pieces = ElementalSanctuaryStructureTest.pieces(
                grove(1).findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1)));
        assertEquals(9, pieces.size());
        // Of the nine pieces the last four are strips; the clearing spans x and z -16..0 and y
        // 60..67, the 17x8x17 element.
        assertEquals(new BoundingBox(-16, 60, -16, 0, 67, 0), pieces.getFirst().getBoundingBox());
        // The north arm is centred on the clearing's north connector at x -16+8 = -8 and ends at z
        // -17, beside the clearing's edge at -16.
        assertEquals(new BoundingBox(-12, 60, -25, -4, 67, -17), pieces.get(1).getBoundingBox());
        // The arms reach x and z -25..9; the north strip extends 26 blocks past that, to -51 and
        // 35 in x, and runs from z -51 to -26.
        assertEquals(new BoundingBox(-51, 46, -51, 35, 88, -26), pieces.get(5).getBoundingBox());
        for (StructurePiece strip : pieces.subList(5, 9)) assertEquals("grove", ElementalSanctuaryStructureTest.kind(strip));
    }

    @Test
    void partialAssembliesWetGroundOrGroundAtSeaLevelGiveNoGrove() {
        ServerLevel level = ElementalSanctuaryStructureTest.flatLand();
        // Sizes 0 and 2 fail on the same land where size 1 succeeds.
        assertTrue(grove(0).findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1)).isEmpty());
        assertTrue(grove(2).findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1)).isEmpty());

        // This 9x9 water patch at y 64 lies inside the clearing's -16..0 footprint.
        for (int x = -12; x <= -4; x++) {
            for (int z = -12; z <= -4; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
        assertTrue(grove(1).findGenerationPoint(ElementalSanctuaryStructureTest.context(level, -1, -1)).isEmpty());

        // Grass only at y 62 over x and z -56..56, with air at y 63 over the central -24..24, is
        // flat dry ground at sea level, and it still yields no grove.
        ServerLevel low = TestWorld.level();
        for (int x = -56; x <= 56; x++) {
            for (int z = -56; z <= 56; z++) low.setBlock(new BlockPos(x, 62, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) low.setBlock(new BlockPos(x, 63, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        assertTrue(grove(1).findGenerationPoint(ElementalSanctuaryStructureTest.context(low, -1, -1)).isEmpty());
    }
}
