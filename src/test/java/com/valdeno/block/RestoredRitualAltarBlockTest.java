/*
 * Tests the restored altar's purification in a site with rain and a lit lantern. Every 100 ticks
 * the altar turns one corrupted block beneath it back into its plain form, working down from the
 * block directly under it, and it stops after LIMIT blocks. A static mapping gives each corrupted
 * block's plain form, or null for other blocks.
 */
package com.valdeno.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class RestoredRitualAltarBlockTest {
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    static ServerLevel corruptedSite() {
        ServerLevel level = TestWorld.level();
        level.setWeatherParameters(0, 0, true, false);
        // Four layers of corrupted dirt, nine by nine, from y 60 to 63, give 324 blocks, far more
        // than the limit. So the stop comes from the limit and not from running out of blocks.
        for (int y = 60; y <= 63; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    level.setBlock(new BlockPos(x, y, z), CinderwoodBlocks.CORRUPTED_DIRT.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        ResinLanternBlockTest.lantern(level, new BlockPos(2, 64, 0)).refill(level);
        level.setBlock(ALTAR, RestorationBlocks.RESTORED_ALTAR.defaultBlockState(), Block.UPDATE_ALL);
        return level;
    }

    @Test
    void everyHundredTicksOneCorruptedBlockBeneathBecomesClean() {
        ServerLevel level = corruptedSite();
        TestWorld.tick(level, 99);
        assertTrue(level.getBlockState(ALTAR.below()).is(CinderwoodBlocks.CORRUPTED_DIRT));
        TestWorld.tick(level, 1);
        // The first change comes on tick 100, not 99, and hits the block right under the altar;
        // the next 100 ticks clean the block below that one.
        assertTrue(level.getBlockState(ALTAR.below()).is(Blocks.DIRT));
        TestWorld.tick(level, 100);
        assertTrue(level.getBlockState(ALTAR.below(2)).is(Blocks.DIRT));
        assertEquals(2, ((RestoredAltarEntity) level.getBlockEntity(ALTAR)).restored());
    }

    @Test
    void purificationStopsAtFortyEightAndMapsEachCorruptedBlock() {
        ServerLevel level = corruptedSite();
        RestoredAltarEntity altar = (RestoredAltarEntity) level.getBlockEntity(ALTAR);
        level.setWeatherParameters(0, 0, false, false);
        // Calling advance directly with rain off changes nothing.
        altar.advance(level);
        assertEquals(0, altar.restored());
        level.setWeatherParameters(0, 0, true, false);
        // Sixty advances in rain exceed the limit, yet the count stops at LIMIT and the altar
        // reports itself finished.
        for (int i = 0; i < 60; i++) altar.advance(level);
        assertEquals(RestoredAltarEntity.LIMIT, altar.restored());
        assertTrue(altar.finished());

        assertEquals(Blocks.GRASS_BLOCK, RestoredAltarEntity.restoredBlock(CinderwoodBlocks.CORRUPTED_GRASS.defaultBlockState()));
        assertEquals(Blocks.COARSE_DIRT, RestoredAltarEntity.restoredBlock(CinderwoodBlocks.ASH_SOIL.defaultBlockState()));
        assertEquals(Blocks.STONE, RestoredAltarEntity.restoredBlock(CinderwoodBlocks.CORRUPTED_STONE.defaultBlockState()));
        assertEquals(Blocks.COBBLESTONE, RestoredAltarEntity.restoredBlock(CinderwoodBlocks.CORRUPTED_COBBLESTONE.defaultBlockState()));
        // A block that has no corrupted form maps to null.
        assertNull(RestoredAltarEntity.restoredBlock(Blocks.GRASS_BLOCK.defaultBlockState()));
    }
}
