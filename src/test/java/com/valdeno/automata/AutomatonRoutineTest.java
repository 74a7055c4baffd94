/*
 * Runs routines in a test world and checks each kind of step by its effect: flow control, charging
 * and step timeouts, harvesting and replanting, carrying cargo to a linked chest through a filter,
 * patrolling, following, guarding, redstone signalling, and what the client copy shows. The
 * running helper builds the automaton at the station, writes the routine through the open station
 * menu and starts it with button 60. drop and dropped place and count loose item entities near the
 * station.
 */
package com.valdeno.automata;

import static com.valdeno.automata.AutomatonStationTest.STATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class AutomatonRoutineTest {
    /** Builds an automaton at the station, writes the routine with the palette buttons (10 + opcode) and runs it. */
    static AutomatonEntity running(ServerLevel level, ServerPlayer player, AutomatonProgram.Opcode... steps) {
        AutomatonEntity bot = AutomatonStationTest.build(level, player);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        // Each step is one button press, so the steps are appended in the order given.
        for (AutomatonProgram.Opcode step : steps) menu.clickMenuButton(player, 10 + step.ordinal());
        // Button 60 starts the run once the routine is written.
        menu.clickMenuButton(player, 60);
        return bot;
    }

    static int dropped(ServerLevel level, net.minecraft.world.item.Item item) {
        int total = 0;
        // Counts each matching loose stack within 20 blocks of the station, summing stack sizes
        // rather than entities.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(STATION).inflate(20))) {
            if (drop.getItem().is(item)) total += drop.getItem().getCount();
        }
        return total;
    }

    static ItemEntity drop(ServerLevel level, ItemStack stack, double x, double z) {
        // Items are dropped at height 64, the level the station and the automaton stand on.
        ItemEntity item = new ItemEntity(level, x, 64, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    @Test
    void flowStepsWaitRepeatAndSkip() {
        ServerLevel level = TestWorld.level();
        AutomatonEntity bot = running(level, TestWorld.player(level, 0.5, 2.5), AutomatonProgram.Opcode.WAIT);
        // After 10 ticks the single WAIT step is active and has cost one point of the 600 starting
        // energy, and by 40 ticks the counter has moved to 1.
        TestWorld.tick(level, 10);
        assertEquals("waiting", bot.status());
        assertEquals(599, bot.energy());
        TestWorld.tick(level, 30);
        assertEquals(1, bot.programCounter());

        level = TestWorld.level();
        // Sampling every 10 ticks gives counters 1, 1, 2, 2: SIGNAL at index 1 stays current
        // across two samples before the counter moves on to WAIT.
        bot = running(level, TestWorld.player(level, 0.5, 2.5), AutomatonProgram.Opcode.REPEAT2, AutomatonProgram.Opcode.SIGNAL, AutomatonProgram.Opcode.WAIT);
        List<Integer> counters = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TestWorld.tick(level, 10);
            counters.add(bot.programCounter());
        }
        assertEquals(List.of(1, 1, 2, 2), counters);

        level = TestWorld.level();
        bot = running(level, TestWorld.player(level, 0.5, 2.5),
                AutomatonProgram.Opcode.IF_ITEM, AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.WAIT);
        // With no items on the ground, IF_ITEM skips its next step, so the counter jumps from 0 to
        // 2 past PICKUP and the following step is WAIT.
        TestWorld.tick(level, 10);
        assertEquals("sensing items", bot.status());
        assertEquals(2, bot.programCounter());
        TestWorld.tick(level, 10);
        assertEquals("waiting", bot.status());
    }

    @Test
    void aStepThatNeverEndsTimesOutAndChargeRefills() {
        ServerLevel level = TestWorld.level();
        AutomatonEntity bot = running(level, TestWorld.player(level, 0.5, 2.5), AutomatonProgram.Opcode.CHARGE);
        // After 240 ticks CHARGE has added 24 energy 19 times, 1056 in all, and by 250 ticks the
        // step has been ended by its time limit.
        TestWorld.tick(level, 240);
        assertEquals("charging", bot.status());
        assertEquals(600 + 24 * 19, bot.energy());
        TestWorld.tick(level, 10);
        assertEquals("step timeout", bot.status());
    }

    @Test
    void harvestPicksTheBushAndReplantSowsTheCargo() {
        ServerLevel level = TestWorld.level();
        // A ripe bush at age 3 is picked back to age 1 and drops at least two berries.
        level.setBlock(new BlockPos(2, 64, -2), Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3), 3);
        running(level, TestWorld.player(level, 0.5, 2.5), AutomatonProgram.Opcode.HARVEST);
        TestWorld.tick(level, 100);
        assertEquals(1, level.getBlockState(new BlockPos(2, 64, -2)).getValue(SweetBerryBushBlock.AGE));
        assertTrue(dropped(level, Items.SWEET_BERRIES) >= 2);

        level = TestWorld.level();
        // The farmland sits one block below the planting spot, and of the three seeds picked up,
        // one is sown and two stay in cargo.
        level.setBlock(new BlockPos(-2, 63, -3), Blocks.FARMLAND.defaultBlockState(), 3);
        drop(level, new ItemStack(Items.WHEAT_SEEDS, 3), -1.5, -1.5);
        AutomatonEntity bot = running(level, TestWorld.player(level, 0.5, 2.5),
                AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.REPLANT);
        TestWorld.tick(level, 200);
        assertTrue(level.getBlockState(new BlockPos(-2, 64, -3)).is(Blocks.WHEAT));
        assertEquals(2, bot.cargoCount());
    }

    @Test
    void theClientCopyHoldsTheCargoPickedUpOnTheServer() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        // Joining a client lets the test read the client-side copy of the automaton after the
        // server has picked up the wheat.
        ClientWorld.join(player);
        drop(level, new ItemStack(Items.WHEAT, 12), 3.5, 0.5);
        AutomatonEntity bot = running(level, player, AutomatonProgram.Opcode.PICKUP);
        TestWorld.tick(level, 100);
        AutomatonEntity seen = ClientWorld.seen(bot);
        // The client copy holds all 12 wheat in its main hand, and its render state draws them on
        // the item_right bone only.
        assertTrue(seen.getMainHandItem().is(Items.WHEAT) && seen.getMainHandItem().getCount() == 12);
        assertEquals(List.of("item_right"), ClientWorld.<AutomatonEntity, LivingEntityRenderState>extract(seen)
                .getGeckolibData(BlockAndItemGeoLayer.CONTENTS).stream().map(BlockAndItemGeoLayer.RenderData::boneName).toList());
    }

    @Test
    void pickupAndDepositFillTheLinkedChestThroughTheFilter() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        BlockPos chest = new BlockPos(2, 64, -2);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        drop(level, new ItemStack(Items.COBBLESTONE, 10), 3.5, 0.5);
        AutomatonEntity bot = running(level, player, AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.DEPOSIT);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        // Button 51 links the chest at (2, 64, -2), which the chat line confirms.
        menu.clickMenuButton(player, 51);
        assertEquals("Storage linked: 2, 64, -2", AutomatonStationTest.lastChat(player));
        // After 300 ticks all 10 cobblestone have gone from the ground into the chest's first
        // slot, leaving no cargo behind.
        TestWorld.tick(level, 300);
        assertEquals(0, dropped(level, Items.COBBLESTONE));
        assertEquals(0, bot.cargoCount());
        assertEquals(10, ((Container) level.getBlockEntity(chest)).getItem(0).getCount());

        // Button 88 sets the WOOD filter, after which all 5 newly dropped cobblestone stay on the
        // ground.
        menu.clickMenuButton(player, 88);
        assertEquals("Filtro de almacenamiento: WOOD", AutomatonStationTest.lastChat(player));
        drop(level, new ItemStack(Items.COBBLESTONE, 5), 3.5, 0.5);
        TestWorld.tick(level, 300);
        assertEquals(5, dropped(level, Items.COBBLESTONE));
    }

    @Test
    void patrolWalksBetweenTheWaypointsAndFollowKeepsNearTheOwner() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = AutomatonStationTest.build(level, player);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        player.setPos(-5.5, 64, 0.5);
        // Button 52 saves waypoint A where the player stands, west of the station, and the player
        // then moves east before pressing the next button.
        menu.clickMenuButton(player, 52);
        assertEquals("Waypoint A saved", AutomatonStationTest.lastChat(player));
        player.setPos(6.5, 64, 0.5);
        menu.clickMenuButton(player, 53);
        menu.clickMenuButton(player, 15);
        menu.clickMenuButton(player, 60);
        double west = 0, east = 0;
        // The eastmost x is tracked only once the automaton has gone past x = -3, so getting east
        // of 4.5 proves it reached A first and then went on toward B.
        for (int i = 0; i < 400; i++) {
            TestWorld.tick(level, 1);
            west = Math.min(west, bot.getX());
            if (west < -3) east = Math.max(east, bot.getX());
        }
        assertTrue(west < -3.5, "reached A");
        assertTrue(east > 4.5, "then B");

        // After ids 62, 14 and 60 (14 is RETURN by 10 plus its ordinal), the automaton reports
        // returning and stands within 2 blocks of the station.
        menu.clickMenuButton(player, 62);
        menu.clickMenuButton(player, 14);
        menu.clickMenuButton(player, 60);
        TestWorld.tick(level, 200);
        assertEquals("returning", bot.status());
        assertTrue(bot.distanceToSqr(STATION.getCenter()) <= 4);

        menu.clickMenuButton(player, 62);
        menu.clickMenuButton(player, 10);
        menu.clickMenuButton(player, 60);
        // Closing the menu and moving the player 10 blocks west makes the FOLLOW routine walk to
        // within 4 blocks of its owner.
        player.closeContainer();
        player.setPos(bot.getX() - 10, 64, 0.5);
        TestWorld.tick(level, 300);
        assertEquals("following", bot.status());
        assertTrue(bot.distanceTo(player) < 4);
    }

    @Test
    void guardStrikesAZombieAndPowersTheStation() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 5.5, 0.5);
        // With its AI off, the zombie stays 5 blocks east of the station, so only the automaton's
        // blow can change its health.
        zombie.setNoAi(true);
        AutomatonEntity bot = running(level, player, AutomatonProgram.Opcode.GUARD);
        player.closeContainer();
        // Ticks run until the first hit, for at most 200. One strike takes 4 health, and the
        // station is then powered at full strength.
        for (int i = 0; i < 200 && zombie.getHealth() == zombie.getMaxHealth(); i++) TestWorld.tick(level, 1);
        assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth());
        assertTrue(level.getBlockState(STATION).getValue(AutomatonContent.POWERED));
        assertEquals(15, level.getBlockState(STATION).getSignal(level, STATION, Direction.NORTH));
        assertEquals("guarding", bot.status());
    }

    @Test
    void signalPowersTheStationForTwentyTicks() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        running(level, player, AutomatonProgram.Opcode.SIGNAL, AutomatonProgram.Opcode.WAIT);
        player.closeContainer();
        // After 10 ticks the SIGNAL step powers the station at strength 15 with light level 6. It
        // is still 15 at tick 29 and off at tick 30, with POWERED cleared.
        TestWorld.tick(level, 10);
        assertEquals(15, level.getBlockState(STATION).getSignal(level, STATION, Direction.UP));
        assertEquals(6, level.getBlockState(STATION).getLightEmission());
        TestWorld.tick(level, 19);
        assertEquals(15, level.getBlockState(STATION).getSignal(level, STATION, Direction.UP));
        TestWorld.tick(level, 1);
        assertEquals(0, level.getBlockState(STATION).getSignal(level, STATION, Direction.UP));
        assertFalse(level.getBlockState(STATION).getValue(AutomatonContent.POWERED));
    }
}
