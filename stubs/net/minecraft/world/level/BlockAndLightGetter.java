// Stand-in for Minecraft's net.minecraft.world.level.BlockAndLightGetter, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    // The sky or block light at pos, 0..15.
    int getBrightness(LightLayer layer, BlockPos pos);
}
