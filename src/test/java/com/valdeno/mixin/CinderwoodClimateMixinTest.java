/*
 * Tests the mixin that rewrites the climate-to-biome list built for a multi-noise preset, turning
 * certain overworld forest entries into the Cinderwood biome. build imitates the constructor. It
 * puts the list the real constructor would build into the mixin's parameters field, runs the tail
 * handler on that instance, then reads the field back, because the handler may have replaced it.
 * The first test compares the rewritten list entry by entry with an untouched build. The second
 * checks that the nether preset, and a biome lookup that lacks Cinderwood, come back without any
 * Cinderwood entries.
 */
package com.valdeno.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.valdeno.world.Cinderwood;
import com.valdeno.world.feature.CorruptedSurfaceFeatureTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class CinderwoodClimateMixinTest {
    /** The preset's list as the constructor builds it, then rewritten by the handler at its tail. */
    static List<Pair<Climate.ParameterPoint, Holder<Biome>>> build(MultiNoiseBiomeSourceParameterList.Preset preset,
                                                                    HolderGetter<Biome> biomes) throws Exception {
        // The anonymous subclass gives an instance that can hold the parameters field and receive
        // the instance handler call.
        CinderwoodClimateMixin mixin = new CinderwoodClimateMixin() {};
        Field parameters = CinderwoodClimateMixin.class.getDeclaredField("parameters");
        parameters.setAccessible(true);
        // The field starts as exactly what the constructor would have produced from the same
        // preset and lookup, so the handler sees the same input it would at the constructor's
        // tail.
        parameters.set(mixin, new MultiNoiseBiomeSourceParameterList(preset, biomes).parameters());
        Method handler = CinderwoodClimateMixin.class.getDeclaredMethod("addCinderwood",
                MultiNoiseBiomeSourceParameterList.Preset.class, HolderGetter.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A non-cancellable "<init>" callback matches an injection at the end of a constructor.
        handler.invoke(mixin, preset, biomes, new CallbackInfo("<init>", false));
        // The field is read again, not reused from before, because the handler can assign a new
        // list to it; the cast is unchecked.
        return ((Climate.ParameterList<Holder<Biome>>) parameters.get(mixin)).values();
    }

    static Registry<Biome> biomes() {
        return CorruptedSurfaceFeatureTest.cinderwoodLevel().registryAccess().lookupOrThrow(Registries.BIOME);
    }

    @Test
    void closedValleyForestsBecomeCinderwoodAndEverythingElseKeepsItsPlace() throws Exception {
        Registry<Biome> biomes = biomes();
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> vanilla =
                new MultiNoiseBiomeSourceParameterList(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD, biomes).parameters().values();
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> rewritten = build(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD, biomes);
        // Equal sizes, plus the equal climate points checked in the loop, show that entries are
        // swapped in place and none are added or removed.
        assertEquals(vanilla.size(), rewritten.size());
        int cinderwood = 0;
        for (int i = 0; i < vanilla.size(); i++) {
            Climate.ParameterPoint point = vanilla.get(i).getFirst();
            assertEquals(point, rewritten.get(i).getFirst());
            // An entry counts as the closed valley when it is a forest whose weirdness range ends
            // at or below -6000 and whose erosion range starts at or above -2225; a forest whose
            // weirdness ends at -5000 would keep its biome.
            boolean valley = vanilla.get(i).getSecond().is(Biomes.FOREST)
                    && point.weirdness().max() <= -6000 && point.erosion().min() >= -2225;
            if (valley) cinderwood++;
            assertTrue(rewritten.get(i).getSecond().is(valley ? Cinderwood.BIOME : vanilla.get(i).getSecond().unwrapKey().orElseThrow()));
        }
        // Exactly one overworld point meets the rule, so the rewrite changes a single entry.
        assertEquals(1, cinderwood);
    }

    @Test
    void otherPresetsAndLookupsWithoutCinderwoodAreLeftAlone() throws Exception {
        Registry<Biome> biomes = biomes();
        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : build(MultiNoiseBiomeSourceParameterList.Preset.NETHER, biomes)) {
            assertFalse(entry.getSecond().is(Cinderwood.BIOME));
        }
        // This lookup hides the Cinderwood key by returning empty; the handler must then leave
        // every entry alone, and the build must not throw.
        HolderGetter<Biome> vanillaOnly = new HolderGetter<>() {
            @Override
            public Optional<Holder.Reference<Biome>> get(ResourceKey<Biome> key) {
                return key.equals(Cinderwood.BIOME) ? Optional.empty() : biomes.get(key);
            }

            @Override
            public Holder.Reference<Biome> getOrThrow(ResourceKey<Biome> key) {
                // getOrThrow goes through get, so the vanilla constructor still resolves every
                // other key normally.
                return get(key).orElseThrow();
            }
        };
        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : build(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD, vanillaOnly)) {
            assertFalse(entry.getSecond().is(Cinderwood.BIOME));
        }
    }
}
