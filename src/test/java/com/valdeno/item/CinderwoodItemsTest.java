/*
 * Tests two cinderwood items through ItemUse. The charred heart is a right click in the air that
 * buffs the user, burns nearby hostiles and then waits out a cooldown. The mire bucket is a click
 * on a block's top face that places mire above it. The bucket's results depend on game mode:
 * survival gets an empty bucket back, creative keeps the mire bucket, and adventure is refused.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.CinderwoodBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class CinderwoodItemsTest {
    @Test
    void theCharredHeartGivesFireBuffsAndScorchesHostiles() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // The creeper 4 blocks away is inside the heart's reach and the one 9 blocks away is not:
        // 20 health drops to 14 for the near one only.
        Creeper near = TestWorld.spawn(level, EntityTypes.CREEPER, 4.5, 0.5);
        Creeper far = TestWorld.spawn(level, EntityTypes.CREEPER, 9.5, 0.5);
        ItemStack heart = new ItemStack(CinderwoodItems.CHARRED_HEART);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, heart));
        assertEquals(400, player.getEffect(MobEffects.FIRE_RESISTANCE).getDuration());
        assertEquals(160, player.getEffect(MobEffects.STRENGTH).getDuration());
        assertTrue(near.isOnFire());
        assertEquals(14.0F, near.getHealth());
        assertEquals(20.0F, far.getHealth());
        // Using the heart does not consume it.
        assertEquals(1, heart.getCount());

        // 359 ticks after use the heart is still cooling down and passes; one more tick, 360 in
        // all, and it works again.
        TestWorld.tick(level, 359);
        assertEquals(InteractionResult.PASS, ItemUse.use(player, heart));
        TestWorld.tick(level, 1);
        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, heart));
    }

    @Test
    void theMireBucketPlacesMireOnStoneAndEmpties() {
        ServerLevel level = TestWorld.level();
        BlockPos stone = new BlockPos(2, 63, 0);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);

        assertEquals(InteractionResult.SUCCESS, ItemUse.useOn(player, new ItemStack(CinderwoodItems.MIRE_BUCKET), stone, Direction.UP));
        assertTrue(level.getBlockState(stone.above()).is(CinderwoodBlocks.MIRE));
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));

        // In creative the mire is still placed, but the held stack stays a mire bucket.
        player.setGameMode(GameType.CREATIVE);
        ItemUse.useOn(player, new ItemStack(CinderwoodItems.MIRE_BUCKET), new BlockPos(4, 63, 0), Direction.UP);
        assertTrue(level.getBlockState(new BlockPos(4, 64, 0)).is(CinderwoodBlocks.MIRE));
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(CinderwoodItems.MIRE_BUCKET));

        // A click on the stone's east face fails, and the grass block to the east stays as it was.
        assertEquals(InteractionResult.FAIL, ItemUse.useOn(player, new ItemStack(CinderwoodItems.MIRE_BUCKET), stone, Direction.EAST));
        player.setGameMode(GameType.ADVENTURE);
        // Adventure mode fails even on a valid top face and leaves the space above as air.
        assertEquals(InteractionResult.FAIL, ItemUse.useOn(player, new ItemStack(CinderwoodItems.MIRE_BUCKET), new BlockPos(6, 63, 0), Direction.UP));
        assertTrue(level.getBlockState(stone.east()).is(Blocks.GRASS_BLOCK) && level.getBlockState(new BlockPos(6, 64, 0)).isAir());
    }
}
