package com.valdeno.entity.ecosystem.system;

import com.valdeno.item.ValdenoItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class DeerForaging {
    private DeerForaging() {}

    /** Decide whether an opportunistic foraging event yields a reward.
     *  {@code roll} must be 0-99 and {@code rewardRoll} 0-4; other inputs
     *  are rejected with an exception. */
    public static Item choose(int roll, int percent, int rewardRoll) {
        if (roll < 0 || roll >= 100 || rewardRoll < 0 || rewardRoll >= 5) {
            throw new IllegalArgumentException("Invalid foraging roll");
        }
        // Percent is clamped to 0-20. A reward comes when roll >= 100 - percent, e.g. percent 15
        // accepts rolls 85-99 (15%). Percent 0 never rewards.
        if (roll < 100 - Math.max(0, Math.min(20, percent))) return null;
        return switch (rewardRoll) {
            // Wheat seeds take two of five reward rolls, so they are twice as likely as each other
            // crop.
            case 0, 1 -> Items.WHEAT_SEEDS;
            case 2 -> Items.BEETROOT_SEEDS;
            case 3 -> Items.CARROT;
            default -> Items.POTATO;
        };
    }

    public static boolean isForageItem(Item item) {
        return item == Items.WHEAT_SEEDS || item == Items.CARROT
                || item == Items.BEETROOT_SEEDS || item == Items.POTATO
                || item == ValdenoItems.BURROW_DEER_ANTLER;
    }
}
