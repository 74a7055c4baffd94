// Stand-in for Minecraft's net.minecraft.world.level.block.WaterlilyBlock, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A lily pad: a thin pad floating on water that can be stood on. */
public class WaterlilyBlock extends Block {
    public WaterlilyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
