/*
 * Covers the resin lantern block and its entity: resin clumps add burn time and light the lantern,
 * and the fuel burns down each tick. It burns faster once a monster nearby sets the alarm, and the
 * comparator output follows the fuel level, reaching 15 when alarmed. Fuel has a cap and is
 * clamped when loaded, and an empty lantern goes dark with no signal. The lantern helper is reused
 * by the altar tests to build their lantern circles.
 */
package com.valdeno.block;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

class ResinLanternBlockTest {
    static final BlockPos LANTERN = new BlockPos(0, 64, 0);

    static int comparator(ServerLevel level, BlockPos pos) {
        // Reads the comparator signal of the block state at pos from its north side.
        return level.getBlockState(pos).getAnalogOutputSignal(level, pos, Direction.NORTH);
    }

    /**
     * Places a new lantern at pos, replacing whatever was there, and returns its block entity.
     */
    static ResinLanternEntity lantern(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, RestorationBlocks.RESIN_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        return (ResinLanternEntity) level.getBlockEntity(pos);
    }

    @Test
    void resinLightsTheLanternAndAMonsterRaisesTheAlarm() {
        ServerLevel level = TestWorld.level();
        ResinLanternEntity lamp = lantern(level, LANTERN);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        ItemStack resin = new ItemStack(Items.RESIN_CLUMP, 2);
        CorruptionMireBlockTest.use(player, LANTERN, resin);
        BlockState state = level.getBlockState(LANTERN);
        // One clump from the stack of two gives 6000 ticks of fuel, lights the lantern at emission
        // 15 and gives a comparator signal of 4.
        assertEquals(6000, lamp.fuel());
        assertTrue(state.getValue(BlockStateProperties.LIT));
        assertEquals(1, resin.getCount());
        assertEquals(4, comparator(level, LANTERN));
        assertEquals(15, state.getLightEmission());

        TestWorld.tick(level, 20);
        // With no monsters around, fuel drops by one per tick: 6000 minus 20.
        assertEquals(5980, lamp.fuel());
        TestWorld.spawn(level, EntityTypes.ZOMBIE, 5.5, 0.5);
        TestWorld.tick(level, 20);
        // With a zombie three blocks away, the next 20 ticks take 60, from 5980 to 5920, and the
        // alarm state lifts the comparator to 15.
        assertEquals(5920, lamp.fuel());
        assertTrue(level.getBlockState(LANTERN).getValue(ResinLanternBlock.ALARM));
        assertEquals(15, comparator(level, LANTERN));

        CorruptionMireBlockTest.use(player, LANTERN, ItemStack.EMPTY);
        // An empty-hand use shows a message whose argument is 296, which is 5920 divided by 20.
        assertArrayEquals(new Object[] {296}, ((TranslatableContents) player.overlayMessages().getLast().getContents()).getArgs());
        player.setShiftKeyDown(true);
        // Sneaking with an empty hand puts the lantern out and clears the alarm.
        CorruptionMireBlockTest.use(player, LANTERN, ItemStack.EMPTY);
        assertFalse(level.getBlockState(LANTERN).getValue(BlockStateProperties.LIT));
        assertFalse(level.getBlockState(LANTERN).getValue(ResinLanternBlock.ALARM));
    }

    @Test
    void fuelIsCappedBurnsOutAndIsSavedClamped() {
        ServerLevel level = TestWorld.level();
        ResinLanternEntity lamp = lantern(level, LANTERN);
        // Four refills of 6000 reach the 24000 cap, so the fifth is refused, and a full lantern
        // gives a comparator signal of 14.
        for (int i = 0; i < 4; i++) assertTrue(lamp.refill(level));
        assertFalse(lamp.refill(level));
        assertEquals(24000, lamp.fuel());
        assertEquals(14, comparator(level, LANTERN));

        TagValueOutput output = new TagValueOutput();
        lamp.saveWithoutMetadata(output);
        ResinLanternEntity copy = lantern(level, LANTERN.east());
        copy.loadWithComponents(new TagValueInput(output.buildResult()));
        assertEquals(24000, copy.fuel());
        TagValueOutput tooMuch = new TagValueOutput();
        tooMuch.putInt("ResinTicks", 99999);
        copy.loadWithComponents(new TagValueInput(tooMuch.buildResult()));
        // A saved value of 99999 is clamped to the 24000 cap on load.
        assertEquals(24000, copy.fuel());

        BlockPos last = LANTERN.relative(Direction.NORTH);
        ResinLanternEntity small = lantern(level, last);
        small.refill(level);
        // A single refill of 6000 burns out in exactly 6000 ticks, after which the lantern is
        // unlit and the comparator reads 0.
        TestWorld.tick(level, 6000);
        assertEquals(0, small.fuel());
        assertFalse(level.getBlockState(last).getValue(BlockStateProperties.LIT));
        assertEquals(0, comparator(level, last));
    }
}
