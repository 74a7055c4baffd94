/*
 * Tests the handler at the return of LevelRenderer.getLightCoords that adds lantern snail light to
 * blocks when a section is rebuilt. light starts a returnable callback with vanilla's packed light
 * for the position, lets the static handler change it, then reads the final value. The test uses a
 * snail placed at the origin by another test's helper and compares a block near it with one far
 * away.
 */
package com.valdeno.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.client.ecosystem.LanternSnailLightingTest;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class LanternSnailLightMixinTest {
    /** LevelRenderer.getLightCoords with the handler injected at its return: the light a section rebuild gives the block. */
    static int light(BlockAndLightGetter level, BlockPos pos) throws Exception {
        CallbackInfoReturnable<Integer> result = new CallbackInfoReturnable<>("getLightCoords", true,
                LevelRenderer.getLightCoords(level, pos));
        Method handler = LanternSnailLightMixin.class.getDeclaredMethod("valdeno$addLanternSnailLight",
                BlockAndLightGetter.class, BlockPos.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        handler.invoke(null, level, pos, result);
        return result.getReturnValue();
    }

    @Test
    void aRebuiltBlockNearALanternSnailTakesItsLightAndOneFarAwayKeepsItsOwn() throws Exception {
        LanternSnailLightingTest.snailAtTheOrigin();
        ClientLevel level = Minecraft.getInstance().level;
        // Three blocks from the snail the packed light carries block light 9 with sky light 15;
        // forty blocks away, block light stays at vanilla's 0.
        assertEquals(LightCoordsUtil.pack(9, 15), light(level, new BlockPos(3, 64, 0)));
        assertEquals(LightCoordsUtil.pack(0, 15), light(level, new BlockPos(40, 64, 0)));
    }
}
