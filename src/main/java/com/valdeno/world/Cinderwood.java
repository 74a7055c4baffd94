/*
 * Holds the registry key for the Cinderwood biome, which the climate mixin and spawn rules compare
 * against.
 */
package com.valdeno.world;

import com.valdeno.ValdenoMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class Cinderwood {
    public static final ResourceKey<Biome> BIOME =
            ResourceKey.create(Registries.BIOME, ValdenoMod.id("cinderwood"));

    private Cinderwood() {}
}
