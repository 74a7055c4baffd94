// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    // Flags are Block.UPDATE_*; returns whether the block changed.
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    Difficulty getDifficulty();
}
