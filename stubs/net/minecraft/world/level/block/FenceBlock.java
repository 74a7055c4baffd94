// Stand-in for Minecraft's net.minecraft.world.level.block.FenceBlock, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A fence post (the stand-in draws no connections). It is one and a half blocks high to collide with. */
public class FenceBlock extends Block {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
