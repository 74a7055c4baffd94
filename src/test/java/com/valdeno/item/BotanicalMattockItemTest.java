/*
 * Checks that the mattock tills grass into farmland and coarse dirt into dirt, costing one
 * durability per successful till. It passes without effect when the block above is solid or the
 * clicked face is not the top.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BotanicalMattockItemTest {
    @Test
    void itTillsGrassAndCoarseDirtWithAirAbove() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack mattock = new ItemStack(ValdenoItems.BOTANICAL_MATTOCK);
        BlockPos grass = new BlockPos(2, 63, 0);
        BlockPos coarse = new BlockPos(3, 63, 0);
        BlockPos covered = new BlockPos(4, 63, 0);
        level.setBlock(coarse, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // Stone above the third block makes it covered, so tilling must be refused there.
        level.setBlock(covered.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

        assertEquals(InteractionResult.SUCCESS, ItemUse.useOn(player, mattock, grass, Direction.UP));
        assertTrue(level.getBlockState(grass).is(Blocks.FARMLAND));
        // One till costs one point of durability; after the coarse-dirt till the damage is 2.
        assertEquals(1, mattock.getDamageValue());
        ItemUse.useOn(player, mattock, coarse, Direction.UP);
        assertTrue(level.getBlockState(coarse).is(Blocks.DIRT));

        // Both refused uses return PASS without damaging the tool. The damage stays at 2 and the
        // covered grass is unchanged.
        assertEquals(InteractionResult.PASS, ItemUse.useOn(player, mattock, covered, Direction.UP));
        assertEquals(InteractionResult.PASS, ItemUse.useOn(player, mattock, new BlockPos(5, 63, 0), Direction.DOWN));
        assertTrue(level.getBlockState(covered).is(Blocks.GRASS_BLOCK));
        assertEquals(2, mattock.getDamageValue());
    }
}
