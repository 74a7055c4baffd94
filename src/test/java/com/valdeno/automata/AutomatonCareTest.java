/*
 * Exercises what a player can do to a built automaton by right-clicking it: recording and loading
 * routines with the tablet, swapping modules, repairing, waxing, recharging, reading the status
 * and collecting cargo, plus what drops when it is destroyed and who may command it. Most tests
 * get their automaton from AutomatonStationTest.build, so it starts at the station with 24 HP and
 * 600 energy. They read results back from the player's last chat or overlay line. The use helper
 * is the shared entry point for a main-hand interaction.
 */
package com.valdeno.automata;

import static com.valdeno.automata.AutomatonStationTest.build;
import static com.valdeno.automata.AutomatonStationTest.lastChat;
import static com.valdeno.automata.AutomatonStationTest.lastOverlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.item.ValdenoItems;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class AutomatonCareTest {
    /** The player right-clicks the automaton holding the stack. */
    static void use(Player player, AutomatonEntity bot, ItemStack held) {
        // The stack goes into the main hand first because interactOn acts with whatever that hand
        // holds, and the caller keeps its own reference so it can check afterward how many items
        // were used up.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.interactOn(bot, InteractionHand.MAIN_HAND);
    }

    @Test
    void tabletRecordsOneRoutineAndLoadsItIntoAnother() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity first = build(level, player);
        ItemStack tablet = new ItemStack(AutomatonModules.TABLET);
        // Sneaking selects recording onto the tablet; the fresh automaton has no steps yet, so the
        // first attempt is refused.
        player.setShiftKeyDown(true);
        use(player, first, tablet);
        assertEquals("§cNo puedes grabar una rutina vacía.", lastChat(player));

        // The module 1 preset has six steps, which is why both the chat line and the tablet's name
        // report 6.
        first.setProgram(AutomatonModulePresets.forModule(1));
        use(player, first, tablet);
        assertEquals("§aRutina grabada en la Tablilla (§66 pasos§a).", lastChat(player));
        assertEquals("Tablilla de rutina (6 pasos)", tablet.getHoverName().getString());

        // A second automaton is linked to the same station and owner so the player is allowed to
        // command it.
        AutomatonEntity second = AutomatonRegistration.AUTOMATON.create(level, EntitySpawnReason.TRIGGERED);
        second.setPos(3.5, 64, 3.5);
        second.assign(player, AutomatonStationTest.STATION);
        level.addFreshEntity(second);
        // Without sneaking, the same tablet loads its routine instead of recording, and the count
        // check shows that loading leaves the tablet in hand.
        player.setShiftKeyDown(false);
        use(player, second, tablet);
        assertEquals("HARVEST,PICKUP,REPLANT,DEPOSIT,RETURN,CHARGE", second.program().encode());
        assertEquals(1, tablet.getCount());
    }

    @Test
    void aModuleSetsItsStatsAndRoutineAndTheOldOneComesBack() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        // Installing the sentinel raises the base 24 HP to 30, sets 8 armor and replaces the
        // routine, and the module item is taken from the hand.
        use(player, bot, new ItemStack(AutomatonModules.SENTINEL));
        assertEquals(3, bot.module());
        assertEquals(30.0, bot.getMaxHealth());
        assertEquals(8.0, bot.getAttributeValue(Attributes.ARMOR));
        assertEquals("PATROL,GUARD,REPEAT2,WAIT,RETURN", bot.program().encode());
        assertEquals("§aMódulo instalado: §6Guardián", lastChat(player));
        assertTrue(player.getMainHandItem().isEmpty());

        // Swapping to the gardener returns the sentinel to the inventory and loads the six-step
        // gardener routine.
        use(player, bot, new ItemStack(AutomatonModules.GARDENER));
        assertEquals(1, bot.module());
        assertEquals(1, TestWorld.count(player, AutomatonModules.SENTINEL));
        assertEquals(6, bot.program().size());

        // With a full inventory the old module drops beside the automaton.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        // Every slot now holds a full stone stack, so the returned gardener cannot be added and is
        // looked for as an item entity within 2 blocks of the automaton.
        use(player, bot, new ItemStack(AutomatonModules.SENTINEL));
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, bot.getBoundingBox().inflate(2),
                drop -> drop.getItem().is(AutomatonModules.GARDENER)).size());
    }

    @Test
    void upkeepRepairsWaxesAndRecharges() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        // Two ingots let the test see that an undamaged automaton takes none and that a repair
        // takes exactly one.
        ItemStack copper = new ItemStack(Items.COPPER_INGOT, 2);
        use(player, bot, copper);
        assertEquals("§eEl blindaje del autómata ya está intacto (salud máxima: 24 HP).", lastChat(player));
        assertEquals(2, copper.getCount());
        // Ten damage leaves 14 of 24 HP, and one ingot brings it to 22, so a single repair
        // restores 8 HP.
        bot.hurtServer(level, level.damageSources().generic(), 10);
        use(player, bot, copper);
        assertEquals(22.0, bot.getHealth());
        assertEquals(1, copper.getCount());

        // Honeycomb waxes the body, and an axe scrapes the wax off again at the cost of one point
        // of axe durability.
        use(player, bot, new ItemStack(Items.HONEYCOMB));
        assertTrue(bot.isWaxed());
        ItemStack axe = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_axe")));
        use(player, bot, axe);
        assertFalse(bot.isWaxed());
        assertEquals(1, axe.getDamageValue());

        // Each charge adds a fixed amount to the 600 starting energy, out of 2400: redstone adds
        // 300 to reach 900, living lichen adds 200 to reach 1100 while also healing from 22 back
        // to the full 24, and resin adds 450 to reach 1550, reported on the overlay rather than in
        // chat.
        use(player, bot, new ItemStack(Items.REDSTONE));
        assertEquals(900, bot.energy());
        assertEquals("§a+300 Carga Redstone (§e900/2400§a)", lastChat(player));
        use(player, bot, new ItemStack(ValdenoItems.LIVING_LICHEN));
        assertEquals(1100, bot.energy());
        assertEquals(24.0, bot.getHealth());
        use(player, bot, new ItemStack(Items.RESIN_CLUMP));
        assertEquals(1550, bot.energy());
        assertEquals("§6+450 Savia Energética (§e1550/2400§6)", lastOverlay(player));
    }

    @Test
    void anEmptyHandShowsTheStatusAndTakesTheCargo() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        // An empty hand shows a one-line status overlay with health, energy and cargo.
        use(player, bot, ItemStack.EMPTY);
        assertEquals("§6✦ Tocón Vacío §7| §a24/24 HP §7| §e⚡ 600/2400 §7| §fSin carga", lastOverlay(player));
        // The wheat lies within reach of the station; button 12 adds a palette step (10 plus the
        // opcode's ordinal) and 60 starts the run, so after 60 ticks the automaton carries all 12.
        AutomatonRoutineTest.drop(level, new ItemStack(Items.WHEAT, 12), 3.5, -1.5);
        ((AutomatonStationMenu) player.containerMenu).clickMenuButton(player, 12);
        ((AutomatonStationMenu) player.containerMenu).clickMenuButton(player, 60);
        TestWorld.tick(level, 60);
        assertEquals(12, bot.cargoCount());
        // A second empty-hand use hands the whole cargo to the player and leaves the automaton
        // empty.
        use(player, bot, ItemStack.EMPTY);
        assertEquals("§aRecibiste del Tocón: §f12x item.minecraft.wheat", lastOverlay(player));
        assertEquals(12, TestWorld.count(player, Items.WHEAT));
        assertEquals(0, bot.cargoCount());
    }

    @Test
    void aDestroyedAutomatonDropsItsParts() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        // The pickup routine first loads the five sticks as cargo, so the death drops can be
        // checked for it.
        AutomatonEntity bot = AutomatonRoutineTest.running(level, player, AutomatonProgram.Opcode.PICKUP);
        AutomatonRoutineTest.drop(level, new ItemStack(Items.STICK, 5), 3.5, -1.5);
        TestWorld.tick(level, 60);
        use(player, bot, new ItemStack(AutomatonModules.SENTINEL));
        // 100 damage exceeds even the sentinel's 30 HP. The drops then hold the installed module,
        // the full cargo and a varying share of the build materials, 1 to 3 copper and 1 to 4
        // redstone, hence ranges instead of exact counts.
        bot.hurtServer(level, level.damageSources().generic(), 100);
        assertFalse(bot.isAlive());
        assertEquals(1, AutomatonRoutineTest.dropped(level, AutomatonModules.SENTINEL));
        assertEquals(5, AutomatonRoutineTest.dropped(level, Items.STICK));
        int copper = AutomatonRoutineTest.dropped(level, Items.COPPER_INGOT);
        int redstone = AutomatonRoutineTest.dropped(level, Items.REDSTONE);
        assertTrue(copper >= 1 && copper <= 3, "copper " + copper);
        assertTrue(redstone >= 1 && redstone <= 4, "redstone " + redstone);
    }

    @Test
    void onlyTheOwnerCommandsIt() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        // The stranger is placed in the level but owns nothing, so both the entity interaction and
        // the station menu refuse it.
        ServerPlayer stranger = new ServerPlayer(level, "Stranger");
        stranger.setPos(-2.5, 64, 1.5);
        level.addFreshEntity(stranger);
        use(stranger, bot, ItemStack.EMPTY);
        assertEquals("§cEste autómata pertenece a otro jugador.", lastChat(stranger));
        AutomatonStationTest.use(stranger, AutomatonStationTest.STATION, Direction.UP);
        AutomatonStationMenu menu = (AutomatonStationMenu) stranger.containerMenu;
        // The palette button returns false for a non-owner, and the routine stays empty.
        assertFalse(menu.clickMenuButton(stranger, 10));
        assertEquals(0, bot.program().size());

        // Blanking the saved owner leaves an automaton that even its builder cannot command, and
        // the refused redstone leaves energy at 600.
        AutomatonEntity ownerless = AutomatonEntityTest.reload(level, bot, tag -> tag.putString("AutomatonOwner", ""));
        use(player, ownerless, new ItemStack(Items.REDSTONE));
        assertEquals("§cEste autómata pertenece a otro jugador.", lastChat(player));
        assertEquals(600, ownerless.energy());
    }
}
