/*
 * Before any tree feature places, this looks straight down from the origin and cancels placement
 * by returning false if a sanctuary or grove foundation lies within 16 blocks. Otherwise the
 * original place method runs.
 */
package com.valdeno.mixin;

import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.TreeFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TreeFeature.class)
public abstract class SanctuaryTreeMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void valdeno$keepCourtyardClear(
            WorldGenLevel level, ChunkGenerator generator, RandomSource random,
            BlockPos origin, CallbackInfoReturnable<Boolean> result) {

        // Only blocks 1 to 16 below are checked: the origin block itself is not, and a foundation
        // 17 blocks down does not stop the tree.
        for (int y = 1; y <= 16; y++) {
            BlockState below = level.getBlockState(origin.below(y));

            if (below.is(ValdenoBlocks.SANCTUARY_FOUNDATION)
                    || ValdenoBlocks.isGroveFoundation(below)) {

                // Returning false tells the caller no tree was placed.
                result.setReturnValue(false);
                return;
            }
        }
    }
}
