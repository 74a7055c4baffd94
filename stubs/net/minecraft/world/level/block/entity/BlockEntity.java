// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Extra data kept at one position of a level for a block. The level sets its level when it is placed and
 * keeps its block state current while the block stays.
 */
public abstract class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState blockState) {
        this.worldPosition = worldPosition.immutable();
        this.blockState = blockState;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
    }

    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** Marks the data changed; comparators reading the block see the new output. */
    public void setChanged() {
        if (level != null && blockState.hasAnalogOutputSignal()) {
            level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
        }
    }

    /** Called by the level just before the block entity is removed with its block. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public void setRemoved() {
    }
}
