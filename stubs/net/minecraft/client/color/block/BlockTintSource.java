// Stand-in for Minecraft's net.minecraft.client.color.block.BlockTintSource, written for Valdeno: only the members the mod calls.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.state.BlockState;

/** The colour a block's tinted faces take (RGB). */
@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);

    /** The colour at a place in a level; a source that does not depend on the place keeps its colour. */
    default int colorInWorld(BlockState state, BlockAndLightGetter level, BlockPos pos) {
        return color(state);
    }
}
