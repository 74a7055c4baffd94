/*
 * Checks, after one loader start shared by both tests, that the mod's content is in the game
 * registries. The listed entity and block-entity ids must exist, and each listed block must have a
 * mod-namespace id and a block item under the same id. Old ids must also resolve through aliases
 * to the current entity type and item.
 */
package com.valdeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.block.NatureBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.entity.tide.TideRegistration;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BootstrapTest {
    @BeforeAll
    static void start() {
        // Runs once before the tests; the client test passes true here instead.
        Launch.initialize(false);
    }

    @Test
    void startRegistersTheModsContent() {
        for (String entity : new String[] {"primordial_bastion", "tide_bastion", "wind_bastion", "root_guardian",
                "tocon_automaton", "tocon", "tocon_resident", "tocon_corrupted", "tocon_forager", "tocon_artisan",
                "tocon_elder", "tocon_guard", "tocon_scout", "lantern_snail", "burrow_deer", "rainwalker",
                "lichen_tortoise", "stoneback", "deep_dark_bat"}) {
            // The id is the failure message, so a failing run names the missing entity.
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ValdenoMod.id(entity)), entity);
        }
        for (String blockEntity : new String[] {"resin_lantern", "altar_purification", "restoration_altar"}) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(ValdenoMod.id(blockEntity)), blockEntity);
        }
        for (Block block : new Block[] {NatureBlocks.LICHEN_PAVING, NatureBlocks.GUARDIAN_MARKER, NatureBlocks.JADE_FERN,
                NatureBlocks.SUN_ORCHID, NatureBlocks.VENOM_BLOOM, NatureBlocks.BRAMBLE_SNARE,
                NatureBlocks.CINDER_BLISTER_BULB, RestorationBlocks.RESIN_LANTERN, RestorationBlocks.RESTORED_ALTAR}) {
            assertEquals(ValdenoMod.MOD_ID, BuiltInRegistries.BLOCK.getKey(block).getNamespace());
            // A block without a block item would give air here.
            assertNotEquals(Items.AIR, block.asItem());
            // The block item must be registered under exactly the block's key.
            assertEquals(BuiltInRegistries.BLOCK.getKey(block), BuiltInRegistries.ITEM.getKey(block.asItem()));
        }
    }

    @Test
    void oldIdsResolveToCurrentContent() {
        // bastion_marea is looked up as written and must give the tide bastion's type.
        assertEquals(TideRegistration.BASTION, BuiltInRegistries.ENTITY_TYPE.getValue(ValdenoMod.id("bastion_marea")));
        assertEquals(BuiltInRegistries.ITEM.getValue(ValdenoMod.id("tocon_spawn_egg")),
                BuiltInRegistries.ITEM.getValue(ValdenoMod.id("tocon_anciano_spawn_egg")));
    }
}
