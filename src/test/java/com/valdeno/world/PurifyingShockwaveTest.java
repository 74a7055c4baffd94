/*
 * Tests PurifyingShockwave.cleanse, which turns corrupted Cinderwood blocks back into vanilla
 * blocks within a radius of a centre and blesses players near it. The test places corrupted blocks
 * at offsets just inside and just outside radius 3, plus two players at different distances. It
 * runs cleanse once, then checks each block and each player's effects.
 */
package com.valdeno.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.CinderwoodBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PurifyingShockwaveTest {
    static final BlockPos CENTER = new BlockPos(0, 64, 0);

    static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void cleansingRestoresCorruptionInTheCircleAndBlessesNearPlayers() {
        ServerLevel level = TestWorld.level();
        set(level, CENTER.offset(2, 0, 2), CinderwoodBlocks.CORRUPTED_GRASS);
        set(level, CENTER.offset(3, 0, 1), CinderwoodBlocks.CORRUPTED_GRASS);
        set(level, CENTER.offset(0, -4, 0), CinderwoodBlocks.MIRE);
        set(level, CENTER.offset(1, 4, 0), CinderwoodBlocks.CORRUPTED_STONE);
        set(level, CENTER.offset(1, 1, 2), CinderwoodBlocks.WITHERED_GRASS);
        set(level, CENTER.offset(1, 1, 0), CinderwoodBlocks.WITHERED_GRASS);
        set(level, CENTER.offset(0, 0, 1), CinderwoodBlocks.CHARRED_LOG);
        set(level, CENTER.offset(0, 5, 0), CinderwoodBlocks.CORRUPTED_DIRT);
        // The near player is 15 blocks from the centre and the far one 17, so the blessing reaches
        // the first and not the second.
        ServerPlayer near = TestWorld.player(level, 15.5, 0.5);
        ServerPlayer far = TestWorld.player(level, 17.5, 0.5);
        // The poison gives the near player a harmful effect, so the test can check that the
        // cleanse removes it.
        near.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));

        PurifyingShockwave.cleanse(level, CENTER, 3);
        assertTrue(level.getBlockState(CENTER.offset(2, 0, 2)).is(Blocks.GRASS_BLOCK));
        assertTrue(level.getBlockState(CENTER.offset(3, 0, 1)).is(CinderwoodBlocks.CORRUPTED_GRASS));
        assertTrue(level.getBlockState(CENTER.offset(0, -4, 0)).is(Blocks.WATER));
        assertTrue(level.getBlockState(CENTER.offset(1, 4, 0)).is(Blocks.MOSS_BLOCK));
        assertTrue(level.getBlockState(CENTER.offset(1, 1, 2)).is(Blocks.FERN));
        assertTrue(level.getBlockState(CENTER.offset(1, 1, 0)).is(Blocks.POPPY));
        assertTrue(level.getBlockState(CENTER.offset(0, 0, 1)).is(Blocks.OAK_LOG));
        assertTrue(level.getBlockState(CENTER.offset(0, 5, 0)).is(CinderwoodBlocks.CORRUPTED_DIRT));

        assertFalse(near.hasEffect(MobEffects.POISON));
        // Regeneration is expected at amplifier 1 for 300 ticks, and absorption at amplifier 1 as
        // well.
        assertEquals(1, near.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(300, near.getEffect(MobEffects.REGENERATION).getDuration());
        assertTrue(near.hasEffect(MobEffects.SATURATION));
        assertEquals(1, near.getEffect(MobEffects.ABSORPTION).getAmplifier());
        assertFalse(far.hasEffect(MobEffects.REGENERATION));
    }
}
