/*
 * Tests the mod's creative tab and a boss spawn egg in a test world. tabItems rebuilds the tab's
 * contents on every call, so the list it returns reflects the config as it stands at that moment.
 * The first test depends on that: it flips the shared bosses-enabled flag, rebuilds the tab and
 * restores the flag. The second test uses the Tide egg on a block face and checks where the boss
 * lands, its pose and that the stack is spent.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;
import com.valdeno.block.NatureBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.tide.TideEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ValdenoItemsTest {
    private static List<Item> tabItems() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ValdenoMod.id("valdeno"));
        // buildContents has to run before getDisplayItems, and running it on each call is what
        // lets the boss toggle below change the result.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
        return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void theTabListsTheModsItemsAndHidesBossItemsWhenBossesAreOff() {
        TestWorld.level();
        List<Item> items = tabItems();
        assertTrue(items.containsAll(List.of(NatureBlocks.JADE_FERN.asItem(), RestorationBlocks.RESIN_LANTERN.asItem(),
                ValdenoItems.TIDE_SPAWN_EGG, ValdenoItems.WIND_CORE, ValdenoItems.MOSSY_CUIRASS, CinderwoodItems.MIRE_BUCKET)));

        // The config object is global, so the finally block puts the flag back even if the rebuild
        // throws; otherwise every later test would run with bosses off.
        ConfigManager.get().encounters.bossesEnabled = false;
        try {
            items = tabItems();
        } finally {
            ConfigManager.get().encounters.bossesEnabled = true;
        }
        assertFalse(items.contains(ValdenoItems.TIDE_SPAWN_EGG) || items.contains(ValdenoItems.BASTION_JADE_HEART)
                || items.contains(ValdenoItems.TEMPEST_BOOTS));
        // The guardian eggs must stay listed with bosses off, so the toggle hides only the boss
        // items and leaves the other spawn eggs alone.
        assertTrue(items.contains(ValdenoItems.ROOT_GUARDIAN_SPAWN_EGG) && items.contains(ValdenoItems.CINDER_GUARDIAN_SPAWN_EGG));
    }

    @Test
    void aBossEggSpawnsItsBossAsleep() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack egg = new ItemStack(ValdenoItems.TIDE_SPAWN_EGG);

        // The click targets the top face of the block at y 63, so the boss is expected to stand on
        // it at y 63 + 1 = 64.0.
        ItemUse.useOn(player, egg, new BlockPos(5, 63, 0), Direction.UP);
        // The box spans x 0 to 10, y 60 to 70 and z -5 to 5 around the clicked spot; getFirst
        // throws if no Tide was spawned there.
        TideEntity tide = level.getEntitiesOfClass(TideEntity.class, new AABB(0, 60, -5, 10, 70, 5), e -> true).getFirst();
        assertEquals(64.0, tide.getY());
        assertEquals("sleep", tide.poseName());
        assertTrue(egg.isEmpty());
    }
}
