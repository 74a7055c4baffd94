/*
 * Covers the automaton's own behavior over time and across saving: energy drain, low-energy return
 * and shutdown, module effects while running, weathering in rain, persistence of its setup, and
 * the limits on energy. Several tests change saved data through reload. It saves the entity,
 * applies the caller's edit, discards the original and adds a fresh copy loaded from that data, so
 * the rest of the test must use the returned instance.
 */
package com.valdeno.automata;

import static com.valdeno.automata.AutomatonStationTest.STATION;
import static com.valdeno.automata.AutomatonStationTest.build;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;

class AutomatonEntityTest {
    /** Saves the automaton, lets the caller change the saved data, and loads it back in its place. */
    static AutomatonEntity reload(ServerLevel level, AutomatonEntity bot, Consumer<CompoundTag> edit) {
        CompoundTag saved = TestWorld.saved(bot);
        edit.accept(saved);
        // Without the stored UUID, the loaded entity keeps the random one it was created with
        // rather than repeating the id of the automaton being discarded.
        saved.remove("UUID");
        bot.discard();
        AutomatonEntity loaded = TestWorld.load(level, AutomatonRegistration.AUTOMATON, saved);
        level.addFreshEntity(loaded);
        return loaded;
    }

    @Test
    void lowEnergySendsItHomeToChargeAndEmptyEnergyStopsIt() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = AutomatonRoutineTest.running(level, player, AutomatonProgram.Opcode.WAIT);
        // 50 energy and a position 15 blocks east of the station make it report low power away
        // from home, so it must walk back to within 2 blocks and charge above 60.
        bot = reload(level, bot, tag -> {
            tag.putInt("AutomatonEnergy", 50);
            tag.putDouble("PosX", 15.5);
            tag.putDouble("PosY", 64);
        });
        TestWorld.tick(level, 10);
        assertEquals("low power / returning", bot.status());
        TestWorld.tick(level, 300);
        assertTrue(bot.distanceToSqr(STATION.getCenter()) <= 4, "home");
        assertTrue(bot.energy() > 60);

        // With StationY removed from the save and one energy point left, the point is spent within
        // 10 ticks, the next 10 ticks stop the run, and setRunning(true) is refused while energy
        // is 0.
        bot = reload(level, bot, tag -> {
            tag.putInt("AutomatonEnergy", 1);
            tag.remove("StationY");
        });
        TestWorld.tick(level, 10);
        assertEquals(0, bot.energy());
        TestWorld.tick(level, 10);
        assertFalse(bot.running());
        assertEquals("out of energy", bot.status());
        bot.setRunning(true);
        assertFalse(bot.running());
    }

    @Test
    void modulesHelpWhileRunning() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        // While running, the sentinel gives its owner the resistance effect within 80 ticks.
        AutomatonCareTest.use(player, bot, new ItemStack(AutomatonModules.SENTINEL));
        ((AutomatonStationMenu) player.containerMenu).clickMenuButton(player, 60);
        TestWorld.tick(level, 80);
        assertTrue(player.hasEffect(MobEffects.RESISTANCE));

        // A fresh level gives the gardener its own world with one newly set wheat crop on
        // farmland, and after 100 running ticks the crop has grown from age 0 to 1.
        level = TestWorld.level();
        player = TestWorld.player(level, 0.5, 2.5);
        BlockPos crop = new BlockPos(2, 64, -2);
        level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), 3);
        bot = build(level, player);
        AutomatonCareTest.use(player, bot, new ItemStack(AutomatonModules.GARDENER));
        ((AutomatonStationMenu) player.containerMenu).clickMenuButton(player, 60);
        TestWorld.tick(level, 100);
        assertEquals(1, ((CropBlock) Blocks.WHEAT).getAge(level.getBlockState(crop)));
    }

    @Test
    void unwaxedCopperWeathersInTheRain() {
        ServerLevel level = TestWorld.level();
        level.setBlock(STATION.above(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        // Id 1023 sets appearance 23, as the assert shows, and id 1017 is clicked before the run
        // starts.
        menu.clickMenuButton(player, 1023);
        assertEquals(23, bot.appearance());
        menu.clickMenuButton(player, 1017);
        menu.clickMenuButton(player, 60);
        // A second automaton, with no owner or station set, is waxed and started alongside, to
        // show that wax keeps its appearance at 0.
        AutomatonEntity waxed = AutomatonRegistration.AUTOMATON.create(level, EntitySpawnReason.TRIGGERED);
        waxed.setPos(-3.5, 64, -3.5);
        level.addFreshEntity(waxed);
        waxed.setWaxed(true);
        waxed.setRunning(true);
        level.setWeatherParameters(0, 0, true, false);
        // Up to 60 rounds of 1200 rainy ticks are run, stopping early once the unwaxed automaton
        // shows appearance 23.
        for (int i = 0; i < 60 && bot.appearance() != 23; i++) TestWorld.tick(level, 1200);
        assertEquals(23, bot.appearance());
        assertEquals(0, waxed.appearance());
    }

    @Test
    void aSavedAutomatonKeepsItsSetup() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        level.setBlock(new BlockPos(2, 64, -2), Blocks.CHEST.defaultBlockState(), 3);
        AutomatonEntity bot = build(level, player);
        AutomatonStationMenu menu = (AutomatonStationMenu) player.containerMenu;
        // These ids link the chest, save waypoint A at the player's block (0, 64, 2) and set the
        // appearance, the routine and other options, so the reload can compare each part.
        for (int id : new int[] {51, 52, 1023, 15, 21, 70, 62, 12}) menu.clickMenuButton(player, id);
        AutomatonCareTest.use(player, bot, new ItemStack(Items.REDSTONE));
        // Redstone lifts energy to 900, and the carrier sets module 2 and 28 max health, values
        // that must survive the save.
        AutomatonCareTest.use(player, bot, new ItemStack(AutomatonModules.CARRIER));

        // An empty edit reloads the data unchanged.
        AutomatonEntity loaded = reload(level, bot, tag -> { });
        assertTrue(loaded.ownedBy(player));
        assertEquals(STATION, loaded.station());
        assertEquals(new BlockPos(2, 64, -2), loaded.chest());
        assertEquals(new BlockPos(0, 64, 2), loaded.pointA());
        assertEquals(bot.program().encode(), loaded.program().encode());
        assertEquals(900, loaded.energy());
        assertEquals(2, loaded.module());
        assertEquals(28.0, loaded.getMaxHealth());
        assertEquals(23, loaded.appearance());
        // Loading preset 0 replaces the reloaded routine with a two-step one.
        loaded.loadPreset(0);
        assertEquals("PATROL,GUARD", loaded.program().encode());

        // Without ChestY in the save, the chest link reads back as null.
        assertNull(reload(level, loaded, tag -> tag.remove("ChestY")).chest());
    }

    @Test
    void energyStaysWithinItsBounds() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        AutomatonEntity bot = build(level, player);
        ItemStack redstone = new ItemStack(Items.REDSTONE, 8);
        // Starting at 600, six redstone uses reach the 2400 cap, so the seventh is refused and 2
        // of the 8 remain.
        for (int i = 0; i < 7; i++) AutomatonCareTest.use(player, bot, redstone);
        assertEquals(2400, bot.energy());
        assertEquals(2, redstone.getCount());
        assertEquals("§eAutómata ya tiene carga máxima (2400).", AutomatonStationTest.lastChat(player));
        ItemStack resin = new ItemStack(Items.RESIN_CLUMP);
        // Resin is refused at full charge too and is not consumed.
        AutomatonCareTest.use(player, bot, resin);
        assertEquals(1, resin.getCount());
        // Loaded energy is clamped: 9000 reads back as 2400, and -5 as 0.
        bot = reload(level, bot, tag -> tag.putInt("AutomatonEnergy", 9000));
        assertEquals(2400, bot.energy());
        assertEquals(0, reload(level, bot, tag -> tag.putInt("AutomatonEnergy", -5)).energy());
    }
}
