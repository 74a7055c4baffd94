package com.valdeno.entity.bat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class DeepDarkBatEntityTest {
    @Test
    void hangsFromTheCeilingAndFleesABlockBrokenNearby() {
        ServerLevel level = TestWorld.level();
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) level.setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        DeepDarkBatEntity bat = TestWorld.spawn(level, DeepDarkBatRegistration.DEEP_DARK_BAT, 0.5, 0.5);
        for (int i = 0; i < 600 && bat.getBatState() != DeepDarkBatEntity.State.HANGING; i++) TestWorld.tick(level, 1);
        assertEquals(DeepDarkBatEntity.State.HANGING, bat.getBatState());
        assertEquals(66.3, bat.getY(), 1.0E-5);

        BlockPos stone = BlockPos.containing(bat.getX() + 4, 64, bat.getZ());
        ServerPlayer player = TestWorld.player(level, stone.getX() + 3.5, stone.getZ() + 0.5);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.gameMode.destroyBlock(stone);
        TestWorld.tick(level, 4);
        assertEquals(DeepDarkBatEntity.State.TAKING_OFF, bat.getBatState());
        assertEquals(DeepDarkBatEntity.GlowState.PANIC, bat.getGlowState());
        assertEquals(15, bat.getResonance(), 0.1);
        TestWorld.tick(level, 16);
        assertEquals(DeepDarkBatEntity.State.FLEEING, bat.getBatState());
    }
}
