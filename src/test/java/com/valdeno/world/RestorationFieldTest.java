/*
 * Tests the three checks in RestorationField: whether a lantern is stable, whether monsters are
 * inside a sphere, and whether a lit lantern is nearby. litLantern is also used by other tests.
 * Placing the block alone leaves it unlit; refilling its block entity lights it. Each test builds
 * a fresh level and changes one condition at a time.
 */
package com.valdeno.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.ResinLanternBlock;
import com.valdeno.block.ResinLanternEntity;
import com.valdeno.block.RestorationBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class RestorationFieldTest {
    static final BlockPos WARD = new BlockPos(0, 64, 0);

    static void litLantern(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, RestorationBlocks.RESIN_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        ((ResinLanternEntity) level.getBlockEntity(pos)).refill(level);
    }

    @Test
    void onlyALitCalmLoadedLanternIsStable() {
        ServerLevel level = TestWorld.level();
        BlockPos pos = new BlockPos(3, 64, 0);
        level.setBlock(pos, RestorationBlocks.RESIN_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // A lantern that was just placed and never refilled is not yet stable.
        assertFalse(RestorationField.stable(level, pos));
        litLantern(level, pos);
        assertTrue(RestorationField.stable(level, pos));
        BlockState alarmed = level.getBlockState(pos).setValue(ResinLanternBlock.ALARM, true);
        level.setBlock(pos, alarmed, Block.UPDATE_ALL);
        assertFalse(RestorationField.stable(level, pos));
        // At y 400 there is no lantern at all, and the check returns false.
        assertFalse(RestorationField.stable(level, new BlockPos(0, 400, 0)));
    }

    @Test
    void threatsCountMonstersInsideTheSphereOnly() {
        ServerLevel level = TestWorld.level();
        // Measured from the ward block's centre, this creeper is about 8.6 blocks away
        // horizontally and the next one about 7.6, which matches radius 8 counting only the second
        // and radius 4 counting neither.
        TestWorld.spawn(level, EntityTypes.CREEPER, 7.5, 5.5);
        assertFalse(RestorationField.threats(level, WARD, 8));
        TestWorld.spawn(level, EntityTypes.CREEPER, 7.5, 3.5);
        assertTrue(RestorationField.threats(level, WARD, 8));
        assertFalse(RestorationField.threats(level, WARD, 4));
    }

    @Test
    void aLitLanternWithinFourBlocksIsNear() {
        ServerLevel level = TestWorld.level();
        // The offset (3, 2, 3) is about 4.69 blocks away, too far, while (-4, 0, 0) is exactly 4
        // blocks away, so the four-block limit is inclusive.
        litLantern(level, WARD.offset(3, 2, 3));
        assertFalse(RestorationField.nearLantern(level, WARD));
        litLantern(level, WARD.offset(-4, 0, 0));
        assertTrue(RestorationField.nearLantern(level, WARD));
    }
}
