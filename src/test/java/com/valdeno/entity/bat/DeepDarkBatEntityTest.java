/*
 * Drives the deep dark bat's state machine on a test server, where it first settles into HANGING
 * under a built stone ceiling. A block broken 4 blocks away sends it through TAKING_OFF to FLEEING
 * with a PANIC glow. One broken 9 blocks away only makes it listen with an ALERT glow and then
 * hang again. A deer's alarm from 5 blocks scares it, while the same alarm from 15 blocks does
 * not. Its hanging state and perch survive a save and reload, and a warden nearby detaches it with
 * the WARDEN glow.
 */
package com.valdeno.entity.bat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valdeno.TestWorld;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;
import com.valdeno.entity.ecosystem.EcosystemRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DeepDarkBatEntityTest {
    /**
     * Builds a full stone layer at y 67 over x and z from -12 to 12, with stone walls on the outer
     * ring from y 64 to 67. It then ticks up to 2000 times until the bat hangs, and fails
     * otherwise.
     */
    private static DeepDarkBatEntity hangingBat(ServerLevel level) {
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = 64; y <= 67; y++) {
                    if (y == 67 || Math.max(Math.abs(x), Math.abs(z)) == 12) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        DeepDarkBatEntity bat = TestWorld.spawn(level, DeepDarkBatRegistration.DEEP_DARK_BAT, 0.5, 0.5);
        for (int i = 0; i < 2000 && bat.getBatState() != DeepDarkBatEntity.State.HANGING; i++) TestWorld.tick(level, 1);
        assertEquals(DeepDarkBatEntity.State.HANGING, bat.getBatState());
        return bat;
    }

    private static void breakBlock(ServerLevel level, DeepDarkBatEntity bat, int distance) {
        // Places and then breaks a stone block at y 64, distance blocks along x from the bat. The
        // break goes through a player's game mode, with the player standing 3 blocks further out
        // along x.
        BlockPos stone = BlockPos.containing(bat.getX() + distance, 64, bat.getZ());
        ServerPlayer player = TestWorld.player(level, stone.getX() + 3.5, stone.getZ() + 0.5);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.gameMode.destroyBlock(stone);
    }

    @Test
    void hangsFromTheCeilingAndFleesABlockBrokenNearby() {
        ServerLevel level = TestWorld.level();
        DeepDarkBatEntity bat = hangingBat(level);
        // When hanging, the bat's y is 66.3, under the ceiling layer at y 67.
        assertEquals(66.3, bat.getY(), 1.0E-5);
        breakBlock(level, bat, 4);
        TestWorld.tick(level, 4);
        assertEquals(DeepDarkBatEntity.State.TAKING_OFF, bat.getBatState());
        assertEquals(DeepDarkBatEntity.GlowState.PANIC, bat.getGlowState());
        assertEquals(15, bat.getResonance(), 0.1);
        // 20 ticks after the break, takeoff is over and the bat is FLEEING.
        TestWorld.tick(level, 16);
        assertEquals(DeepDarkBatEntity.State.FLEEING, bat.getBatState());
    }

    @Test
    void aDeersAlarmFiveBlocksAwaySetsItFleeingAndOneFifteenAwayDoesNot() {
        ServerLevel level = TestWorld.level();
        DeepDarkBatEntity bat = hangingBat(level);
        // The far deer stands 15 blocks along x. Its alarm, called with 80, leaves the bat hanging
        // after 20 ticks, while the same call from the near deer 5 blocks away sets it FLEEING.
        BurrowDeerEntity far = TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, bat.getX() + 15, bat.getZ());
        TestWorld.tick(level, 2);
        far.alert(far.position(), 80);
        TestWorld.tick(level, 20);
        assertEquals(DeepDarkBatEntity.State.HANGING, bat.getBatState());

        BurrowDeerEntity near = TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, bat.getX() + 5, bat.getZ());
        TestWorld.tick(level, 2);
        near.alert(near.position(), 80);
        TestWorld.tick(level, 20);
        assertEquals(DeepDarkBatEntity.State.FLEEING, bat.getBatState());
    }

    @Test
    void listensToADistantBreakReloadsHangingAndPanicsAtAWarden() {
        ServerLevel level = TestWorld.level();
        DeepDarkBatEntity bat = hangingBat(level);
        Vec3 perch = bat.position();
        // 9 blocks is far enough that the bat only listens: 9 ticks later it is LISTENING_HANGING,
        // and 30 more ticks return it to HANGING.
        breakBlock(level, bat, 9);
        TestWorld.tick(level, 9);
        assertEquals(DeepDarkBatEntity.State.LISTENING_HANGING, bat.getBatState());
        assertEquals(DeepDarkBatEntity.GlowState.ALERT, bat.getGlowState());
        TestWorld.tick(level, 30);
        assertEquals(DeepDarkBatEntity.State.HANGING, bat.getBatState());

        // Saves, discards and reloads the bat as a fresh entity. One tick after being added, it
        // must still be HANGING at exactly the old perch.
        CompoundTag saved = TestWorld.saved(bat);
        bat.discard();
        TestWorld.tick(level, 1);
        DeepDarkBatEntity loaded = TestWorld.load(level, DeepDarkBatRegistration.DEEP_DARK_BAT, saved);
        level.addFreshEntity(loaded);
        TestWorld.tick(level, 1);
        assertEquals(DeepDarkBatEntity.State.HANGING, loaded.getBatState());
        assertEquals(perch, loaded.position());

        Warden warden = TestWorld.spawn(level, EntityTypes.WARDEN, perch.x + 5, perch.z);
        // The warden has no AI, so its presence 5 blocks from the perch, and not any movement,
        // detaches the bat within 20 ticks.
        warden.setNoAi(true);
        TestWorld.tick(level, 20);
        assertFalse(loaded.isAttached());
        assertEquals(DeepDarkBatEntity.GlowState.WARDEN, loaded.getGlowState());
    }
}
