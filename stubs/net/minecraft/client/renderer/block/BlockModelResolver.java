// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelResolver, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.block.state.BlockState;

/** Fills a block model render state for a block state. */
public class BlockModelResolver {
    public void update(BlockModelRenderState output, BlockState state) {
        output.blockState = state;
    }
}
