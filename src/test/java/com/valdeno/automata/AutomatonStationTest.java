/*
 * Tests the station block and its workbench menu, and holds the helpers the other automaton tests
 * share. openStation places the station from its item at (0, 64, 0) and opens its menu, build pays
 * the cost and raises an automaton there, bot finds it, and lastChat and lastOverlay read the
 * player's newest message. Menu buttons are pressed by numeric id through clickMenuButton. The
 * tests check its boolean result and its effects on the automaton and the inventory: waking the
 * block, closing the menu at a distance, building only at the exact cost, editing the routine, and
 * choosing appearance and module at build time.
 */
package com.valdeno.automata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AutomatonStationTest {
    static final BlockPos STATION = new BlockPos(0, 64, 0);

    /** Places the station from its item on the floor at (0, 64, 0), then right-clicks it with an empty hand. */
    static AutomatonStationMenu openStation(ServerLevel level, ServerPlayer player) {
        // Slot 0 is the selected hotbar slot of a fresh inventory, so the station item is what the
        // first click holds when it targets the floor block below.
        player.getInventory().setItem(0, new ItemStack(AutomatonContent.STATION.asItem()));
        use(player, STATION.below(), Direction.UP);
        use(player, STATION, Direction.UP);
        return (AutomatonStationMenu) player.containerMenu;
    }

    static void use(ServerPlayer player, BlockPos pos, Direction face) {
        // The hit lands at the block's center on the given face, the way a player's click is
        // reported.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        // Going through the server game mode runs the same path a real click takes, covering both
        // the block's use handling and item placement.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** A survival player beside the station, with its workbench open and an automaton built there. */
    static AutomatonEntity build(ServerLevel level, ServerPlayer player) {
        AutomatonStationMenu menu = openStation(level, player);
        // This is exactly the build cost of 4 copper, 4 redstone and 2 oak logs, which the error
        // text in buildWithoutTheFullCostTakesNothing also lists.
        give(player, new ItemStack(Items.COPPER_INGOT, 4), new ItemStack(Items.REDSTONE, 4), new ItemStack(Items.OAK_LOG, 2));
        // Button 50 returns true even when the build is refused, so only bot finding an automaton
        // shows that one was raised.
        assertTrue(menu.clickMenuButton(player, 50));
        return bot(level);
    }

    static AutomatonEntity bot(ServerLevel level) {
        // Searches 40 blocks around the station and returns the first automaton found, or null
        // when there is none.
        List<AutomatonEntity> bots = level.getEntitiesOfClass(AutomatonEntity.class, new AABB(STATION).inflate(40));
        return bots.isEmpty() ? null : bots.getFirst();
    }

    static void give(Player player, ItemStack... stacks) {
        for (ItemStack stack : stacks) player.getInventory().add(stack);
    }

    static String lastChat(Player player) {
        List<Component> messages = player.systemMessages();
        // Returns an empty string when the player has had no system message yet.
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }

    static String lastOverlay(Player player) {
        List<Component> messages = player.overlayMessages();
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }

    @Test
    void rightClickWakesTheStationAndOpensItsMenuUntilClosed() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonStationMenu menu = openStation(level, player);

        BlockState state = level.getBlockState(STATION);
        assertTrue(state.is(AutomatonContent.STATION));
        assertTrue(state.getValue(AutomatonContent.AWAKE));
        // An awake station gives light 7, and once closed and asleep it drops to 2.
        assertEquals(7, state.getLightEmission());
        assertNotNull(menu);
        assertEquals(STATION, menu.stationPosition());
        assertSame(AutomatonMenus.WORKBENCH, menu.getType());

        // After 12 ticks the awake station is at PHASE 2, and closing the menu lets it fall asleep
        // within 6 ticks.
        TestWorld.tick(level, 12);
        assertEquals(2, level.getBlockState(STATION).getValue(AutomatonContent.PHASE));
        player.closeContainer();
        TestWorld.tick(level, 6);
        state = level.getBlockState(STATION);
        assertFalse(state.getValue(AutomatonContent.AWAKE));
        assertEquals(2, state.getLightEmission());
    }

    @Test
    void walkingAwayClosesTheMenu() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        openStation(level, player);
        // Moving 12 blocks away closes the menu on the next tick, returning the player to the
        // inventory menu.
        player.setPos(0.5, 64, 12.5);
        TestWorld.tick(level, 1);
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void buildTakesExactlyTheCostAndRaisesAnOwnedAutomatonAboveTheStation() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        // Extra copper and a log in other slots show that building takes only its cost: 5 copper
        // and 1 log remain afterward.
        player.getInventory().setItem(20, new ItemStack(Items.COPPER_INGOT, 5));
        player.getInventory().setItem(21, new ItemStack(Items.OAK_LOG, 1));
        AutomatonEntity bot = build(level, player);

        assertNotNull(bot);
        // The automaton stands one block above the station's center, owned by the builder, linked
        // to the station and holding 600 energy.
        assertEquals(new Vec3(0.5, 65, 0.5), bot.position());
        assertTrue(bot.ownedBy(player));
        assertEquals(STATION, bot.station());
        assertEquals(600, bot.energy());
        // substring(2) skips the leading two-character formatting code.
        assertEquals("¡Tu autómata ancestral ha despertado!", lastChat(player).substring(2));
        assertEquals(5, TestWorld.count(player, Items.COPPER_INGOT));
        assertEquals(0, TestWorld.count(player, Items.REDSTONE));
        assertEquals(1, TestWorld.count(player, Items.OAK_LOG));
    }

    @Test
    void buildWithoutTheFullCostTakesNothing() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonStationMenu menu = openStation(level, player);
        // One oak log short of the cost, the button still reports the click as handled, but no
        // automaton appears and every item stays.
        give(player, new ItemStack(Items.COPPER_INGOT, 4), new ItemStack(Items.REDSTONE, 4), new ItemStack(Items.OAK_LOG, 1));
        assertTrue(menu.clickMenuButton(player, 50));
        assertNull(bot(level));
        assertEquals("§cSe requieren 4 lingotes de cobre, 4 redstone y 2 troncos de madera.", lastChat(player));
        assertEquals(4, TestWorld.count(player, Items.COPPER_INGOT));
        assertEquals(4, TestWorld.count(player, Items.REDSTONE));
        assertEquals(1, TestWorld.count(player, Items.OAK_LOG));
    }

    @Test
    void buttonsEditTheRoutine() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        // Ids 10, 14 and 530 give FOLLOW,RETURN,RETURN, and 201 then brings a RETURN to the front.
        for (int id : new int[] {10, 14, 530}) assertTrue(menu.clickMenuButton(player, id));
        assertEquals("FOLLOW,RETURN,RETURN", bot.program().encode());
        menu.clickMenuButton(player, 201);
        assertEquals("RETURN,FOLLOW,RETURN", bot.program().encode());
        // Sixteen more steps on three would make 19, so the routine stops at the 18-step limit.
        // The further palette click and id 500 leave it at 18 with RETURN first.
        for (int i = 0; i < 16; i++) menu.clickMenuButton(player, 11);
        assertEquals(18, bot.program().size());
        menu.clickMenuButton(player, 10);
        menu.clickMenuButton(player, 500);
        assertEquals(18, bot.program().size());
        assertEquals(AutomatonProgram.Opcode.RETURN, bot.program().get(0));
    }

    @Test
    void runStartsOnlyWithEnergy() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        ((AutomatonStationMenu) player.containerMenu).clickMenuButton(player, 60);
        // Button 60 starts the run at once, since a new automaton holds 600 energy.
        assertTrue(bot.running());
        assertEquals("running", bot.status());

        player.closeContainer();
        // A sneaking empty-hand click toggles running, and each toggle is reported on the overlay.
        player.setShiftKeyDown(true);
        player.interactOn(bot, InteractionHand.MAIN_HAND);
        assertFalse(bot.running());
        assertEquals("§eTocón Vacío: §cPAUSADO", lastOverlay(player));
        player.interactOn(bot, InteractionHand.MAIN_HAND);
        assertTrue(bot.running());
        assertEquals("§eTocón Vacío: §aACTIVO", lastOverlay(player));
    }

    @Test
    void buttonIdsDecodeToTheirActions() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonStationMenu menu = openStation(level, player);
        // Before any automaton exists only id 1 is accepted, and the palette, run and other ids
        // listed are refused.
        assertTrue(menu.clickMenuButton(player, 1));
        for (int id : new int[] {10, 60, 5, 99, 418, 2300}) assertFalse(menu.clickMenuButton(player, id), "id " + id);
        player.getInventory().setItem(9, new ItemStack(AutomatonModules.SENTINEL));
        give(player, new ItemStack(Items.COPPER_INGOT, 4), new ItemStack(Items.REDSTONE, 4), new ItemStack(Items.OAK_LOG, 2));
        // Id 2017 builds with appearance 2 and no module, leaving the sentinel in slot 9
        // untouched.
        assertTrue(menu.clickMenuButton(player, 2017));
        AutomatonEntity bot = bot(level);
        assertEquals(2, bot.appearance());
        assertEquals(0, bot.module());
        assertEquals(1, TestWorld.count(player, AutomatonModules.SENTINEL));

        // The first automaton is discarded and one tick is run before the next build.
        bot.discard();
        TestWorld.tick(level, 1);
        give(player, new ItemStack(Items.COPPER_INGOT, 4), new ItemStack(Items.REDSTONE, 4), new ItemStack(Items.OAK_LOG, 2));
        // Id 2002 builds with the sentinel taken from the inventory and installed: module 3, 30
        // max health and the sentinel routine.
        menu.clickMenuButton(player, 2002);
        bot = bot(level);
        assertEquals(3, bot.module());
        assertEquals(30.0, bot.getMaxHealth());
        assertEquals("PATROL,GUARD,REPEAT2,WAIT,RETURN", bot.program().encode());
        assertEquals(0, TestWorld.count(player, AutomatonModules.SENTINEL));

        // A second build for the same station is refused while its automaton exists.
        menu.clickMenuButton(player, 2002);
        assertEquals("§eYa tienes un autómata vinculado a esta estación.", lastChat(player));
        // From nine blocks away the menu refuses id 62, and the routine keeps its five steps.
        player.setPos(0.5, 64, 9.5);
        assertFalse(menu.clickMenuButton(player, 62));
        assertEquals(5, bot.program().size());
    }
}
