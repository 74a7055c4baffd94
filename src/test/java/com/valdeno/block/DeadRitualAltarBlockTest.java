/*
 * Drives the dead ritual altar's restoration ritual, in which a charred heart offered in the rain
 * advances the altar's stage over time until it becomes the restored altar. The site has four lit
 * resin lanterns three blocks out on each side. The tests also cover getting the heart back when
 * the altar is broken or the ritual is cancelled by an empty hand. They check the conditions start
 * tests for, that a nearby monster halts progress, and that saved progress is clamped on load.
 */
package com.valdeno.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.item.CinderwoodItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class DeadRitualAltarBlockTest {
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    /** A raining level with the dead altar and four lit lanterns three blocks from it. */
    static ServerLevel ritualSite() {
        ServerLevel level = TestWorld.level();
        // The third argument turns rain on and the fourth leaves thunder off; the ritual will not
        // start without rain.
        level.setWeatherParameters(0, 0, true, false);
        level.setBlock(ALTAR, CinderwoodBlocks.DEAD_ALTAR.defaultBlockState(), Block.UPDATE_ALL);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Each lantern is placed and refilled once, so it is lit when the ritual checks the
            // circle.
            ResinLanternBlockTest.lantern(level, ALTAR.relative(side, 3)).refill(level);
        }
        return level;
    }

    /** A player who offered a charred heart on the altar 100 ticks ago. */
    static ServerPlayer halfwayThroughARitual(ServerLevel level) {
        ServerPlayer player = TestWorld.player(level, 1.5, 1.5);
        CorruptionMireBlockTest.use(player, ALTAR, new ItemStack(CinderwoodItems.CHARRED_HEART));
        // 100 ticks leaves the ritual in its first stage, since stage 2 comes only after 200.
        TestWorld.tick(level, 100);
        return player;
    }

    static int stage(ServerLevel level) {
        return level.getBlockState(ALTAR).getValue(DeadRitualAltarBlock.STAGE);
    }

    @Test
    void aCharredHeartInTheRainRestoresTheAltar() {
        ServerLevel level = ritualSite();
        ServerPlayer player = TestWorld.player(level, 1.5, 1.5);
        ItemStack heart = new ItemStack(CinderwoodItems.CHARRED_HEART);
        CorruptionMireBlockTest.use(player, ALTAR, heart);
        // The altar takes the heart from the very stack the player held.
        assertTrue(heart.isEmpty());
        assertEquals(1, stage(level));
        TestWorld.tick(level, 200);
        // Stages advance every 200 ticks: stage 1 on the offering, stage 2 after 200, and at 400
        // the block is replaced by the restored altar.
        assertEquals(2, stage(level));
        TestWorld.tick(level, 200);
        assertTrue(level.getBlockState(ALTAR).is(RestorationBlocks.RESTORED_ALTAR));
        // Finding no item entities near the altar shows that the heart was used up, not dropped.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(ALTAR).inflate(3)).isEmpty());
    }

    @Test
    void breakingTheAltarMidRitualGivesTheHeartBack() {
        ServerLevel level = ritualSite();
        ServerPlayer player = halfwayThroughARitual(level);
        player.gameMode.destroyBlock(ALTAR);
        // Breaking the altar as the player must drop exactly one heart nearby.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(ALTAR).inflate(3),
                item -> item.getItem().is(CinderwoodItems.CHARRED_HEART)).size());
    }

    @Test
    void anEmptyHandCancelsARunningRitualAndGivesTheHeartBack() {
        ServerLevel level = ritualSite();
        ServerPlayer player = halfwayThroughARitual(level);
        CorruptionMireBlockTest.use(player, ALTAR, ItemStack.EMPTY);
        assertEquals(0, stage(level));
        // A second empty-hand use on the idle altar must not start anything: 400 ticks later it is
        // still at stage 0, and the player holds exactly the one returned heart.
        CorruptionMireBlockTest.use(player, ALTAR, ItemStack.EMPTY);
        TestWorld.tick(level, 400);
        assertEquals(0, stage(level));
        assertEquals(1, TestWorld.count(player, CinderwoodItems.CHARRED_HEART));
    }

    @Test
    void theRitualNeedsRainTheCircleAndNoMonsters() {
        ServerLevel level = ritualSite();
        RestorationAltarEntity altar = (RestorationAltarEntity) level.getBlockEntity(ALTAR);
        level.setWeatherParameters(0, 0, false, false);
        // start refuses without rain, and refuses again with the west lantern gone. It succeeds
        // once the circle is whole and returns false when called while the ritual is already
        // running.
        assertFalse(altar.start(level));
        level.setWeatherParameters(0, 0, true, false);
        level.setBlock(ALTAR.relative(Direction.WEST, 3), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(altar.start(level));
        ResinLanternBlockTest.lantern(level, ALTAR.relative(Direction.WEST, 3)).refill(level);
        assertTrue(altar.start(level));
        assertFalse(altar.start(level));

        TestWorld.tick(level, 100);
        assertEquals(100, altar.progress());
        // A creeper six blocks east holds progress at 100 through the next 100 ticks without
        // ending the ritual.
        TestWorld.spawn(level, EntityTypes.CREEPER, 6.5, 0.5);
        TestWorld.tick(level, 100);
        assertEquals(100, altar.progress());
        assertTrue(altar.active());

        TagValueOutput output = new TagValueOutput();
        output.putBoolean("Offering", true);
        output.putInt("Progress", 9000);
        // A saved progress of 9000 is clamped down to DURATION on load.
        altar.loadWithComponents(new TagValueInput(output.buildResult()));
        assertEquals(RestorationAltarEntity.DURATION, altar.progress());
    }
}
