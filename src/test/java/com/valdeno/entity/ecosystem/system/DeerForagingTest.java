/*
 * Tests DeerForaging.choose. It turns a roll from 0 to 99, a chance value and a crop index from 0
 * to 4 into a crop item or null, and out-of-range inputs must throw. It also checks that the
 * antler counts as a forage item.
 */
package com.valdeno.entity.ecosystem.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.item.ValdenoItems;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DeerForagingTest {
    @Test
    void onlyTheTopRollsFindACrop() {
        // Initialises the Fabric loader before any item class is touched.
        Launch.initialize(false);
        assertEquals(Items.CARROT, DeerForaging.choose(97, 5, 3));
        // With chance 5, only rolls 95 to 99 find a crop, so 94 fails and 95 succeeds.
        assertNull(DeerForaging.choose(94, 5, 0));
        assertEquals(Items.WHEAT_SEEDS, DeerForaging.choose(95, 5, 1));
        assertEquals(Items.BEETROOT_SEEDS, DeerForaging.choose(80, 20, 2));
        // Chance 20 lets roll 80 succeed, but chance 90 still does not reach roll 79, and chance 0
        // finds nothing even at roll 99.
        assertNull(DeerForaging.choose(79, 90, 2));
        assertEquals(Items.POTATO, DeerForaging.choose(99, 1, 4));
        assertNull(DeerForaging.choose(99, 0, 4));
        assertTrue(DeerForaging.isForageItem(ValdenoItems.BURROW_DEER_ANTLER));
    }

    @Test
    void rollsOutsideTheirRangeAreRejected() {
        // A roll of 100, a roll of -1 and a crop index of 5 each throw.
        assertThrows(IllegalArgumentException.class, () -> DeerForaging.choose(100, 5, 0));
        assertThrows(IllegalArgumentException.class, () -> DeerForaging.choose(-1, 5, 0));
        assertThrows(IllegalArgumentException.class, () -> DeerForaging.choose(50, 5, 5));
    }
}
