/*
 * Holds the block tag key that lists ritual hearth blocks; which blocks belong comes from tag
 * data.
 */
package com.valdeno.entity.tocon;

import com.valdeno.ValdenoMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

final class RitualHearths {
    static final TagKey<Block> TAG = TagKey.create(Registries.BLOCK, ValdenoMod.id("ritual_hearths"));

    private RitualHearths() {
    }
}
