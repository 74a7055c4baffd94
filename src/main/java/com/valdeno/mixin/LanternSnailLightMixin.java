package com.valdeno.mixin;

import com.valdeno.client.ecosystem.LanternSnailLighting;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the blocks near lantern snails their light when a section is rebuilt.
 * Away from the snails the vanilla light is kept unchanged.
 */
@Mixin(LevelRenderer.class)
public abstract class LanternSnailLightMixin {

    /**
     * Runs at the return of the per-block light lookup, so the snail light is joined to the light
     * vanilla worked out.
     */
    @Inject(method = "getLightCoords", at = @At("RETURN"), cancellable = true)
    private static void valdeno$addLanternSnailLight(BlockAndLightGetter level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(LanternSnailLighting.illuminate(level, pos, cir.getReturnValue()));
    }
}
