package com.valdeno.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Withered grass and corrupted fern. Besides ordinary soil they root in the Cinderwood's ash and
 * corrupted soils, where CinderwoodFeature plants them.
 */
public final class CorruptedPlantBlock extends VegetationBlock {
    private static final MapCodec<CorruptedPlantBlock> CODEC = simpleCodec(CorruptedPlantBlock::new);

    public CorruptedPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CorruptedPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return super.mayPlaceOn(state, level, pos) || state.is(CinderwoodBlocks.ASH_SOIL)
                || state.is(CinderwoodBlocks.CORRUPTED_DIRT) || state.is(CinderwoodBlocks.CORRUPTED_GRASS);
    }
}
