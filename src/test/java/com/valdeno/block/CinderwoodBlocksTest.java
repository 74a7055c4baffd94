/*
 * Checks that an iron axe, used through the shared use helper, strips each of the three Cinderwood
 * log kinds to the one stripped log and strips wood to stripped wood. It also checks that the axe
 * leaves planks alone. Each log is placed lying on the X axis, so the test can confirm that
 * stripping carries the axis property over instead of resetting it to the default.
 */
package com.valdeno.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;

import org.junit.jupiter.api.Test;

class CinderwoodBlocksTest {
    @Test
    void anAxeStripsTheCinderwoodLogsKeepingTheirAxis() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 5.5, 5.5);
        ItemStack axe = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_axe")));
        // All three log kinds map to the same stripped log, so one assertion target serves every
        // pass of the loop; the log's name is the failure message.
        Block[] logs = {CinderwoodBlocks.CHARRED_LOG, CinderwoodBlocks.EMBER_LOG, CinderwoodBlocks.WATCHING_LOG};
        for (int i = 0; i < logs.length; i++) {
            // Each log sits one block further east, so earlier results stay in place.
            BlockPos pos = new BlockPos(i, 64, 0);
            level.setBlock(pos, logs[i].defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), Block.UPDATE_ALL);
            CorruptionMireBlockTest.use(player, pos, axe);
            assertTrue(level.getBlockState(pos).is(CinderwoodBlocks.STRIPPED_LOG), logs[i].toString());
            assertEquals(Direction.Axis.X, level.getBlockState(pos).getValue(RotatedPillarBlock.AXIS));
        }
        BlockPos wood = new BlockPos(0, 64, 3);
        level.setBlock(wood, CinderwoodBlocks.WOOD.defaultBlockState(), Block.UPDATE_ALL);
        CorruptionMireBlockTest.use(player, wood, axe);
        assertTrue(level.getBlockState(wood).is(CinderwoodBlocks.STRIPPED_WOOD));

        BlockPos planks = new BlockPos(0, 64, 5);
        level.setBlock(planks, CinderwoodBlocks.PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        // Planks have no stripped form, so the use must pass instead of consuming the action, and
        // the block must stay as it was.
        assertEquals(InteractionResult.PASS, CorruptionMireBlockTest.use(player, planks, axe));
        assertTrue(level.getBlockState(planks).is(CinderwoodBlocks.PLANKS));
    }
}
