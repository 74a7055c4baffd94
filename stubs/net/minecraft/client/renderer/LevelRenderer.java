// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    /**
     * The packed light that a section rebuild gives the block at pos: its block light and sky light.
     * LanternSnailLightMixin injects at its return.
     */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        return LightCoordsUtil.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
