/*
 * Once a multi-noise parameter list has been built, and only for the overworld preset, this
 * rebuilds the list entry by entry. Qualifying Forest entries get the Cinderwood biome, while
 * every climate point and the entry order stay the same. The shadowed final field is made mutable
 * so the rebuilt list can replace it. If the Cinderwood key is absent from the biome lookup, the
 * list is left untouched.
 */
package com.valdeno.mixin;

import com.mojang.datafixers.util.Pair;
import com.valdeno.world.Cinderwood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands part of the overworld Forest climate space to Cinderwood.
 *
 * Every Forest entry whose weirdness lies entirely at or below -6000 and whose
 * erosion starts at or above -2225 keeps its climate point but gets the
 * Cinderwood biome instead.
 */
@Mixin(MultiNoiseBiomeSourceParameterList.class)
public abstract class CinderwoodClimateMixin {

    /**
     * Mutable removes the final restriction so the constructor injection can reassign this field
     * after the original constructor has set it.
     */
    @Shadow @Final @Mutable
    private Climate.ParameterList<Holder<Biome>> parameters;

    /**
     * Injecting at TAIL ensures parameters already holds the vanilla entries being copied.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void addCinderwood(MultiNoiseBiomeSourceParameterList.Preset preset, HolderGetter<Biome> biomes,
                               CallbackInfo ci) {
        if (preset != MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD) return;

        Holder.Reference<Biome> cinderwood = biomes.get(Cinderwood.BIOME).orElse(null);
        if (cinderwood == null) return;

        List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = new ArrayList<>();

        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : parameters.values()) {
            Climate.ParameterPoint point = entry.getFirst();

            boolean forest = entry.getSecond().is(Biomes.FOREST);
            // Climate parameters are quantized longs scaled by 10000, so -6000 is -0.6. A
            // weirdness range ending at -7799 passes, and an erosion range starting at -2225
            // passes while one starting at -3750 fails.
            boolean closedValley = point.weirdness().max() <= -6_000L
                    && point.erosion().min() >= -2_225L;

            Holder<Biome> biome = forest && closedValley ? cinderwood : entry.getSecond();
            values.add(Pair.of(point, biome));
        }

        // A fresh ParameterList is built from the copied pairs rather than editing the existing
        // one.
        parameters = new Climate.ParameterList<>(values);
    }
}
