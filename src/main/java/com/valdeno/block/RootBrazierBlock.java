package com.valdeno.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Root brazier, the hearth of a grove. Root guardians take the nearest one as their home. */
public final class RootBrazierBlock extends Block {
	public RootBrazierBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Placed unlit. Generated groves set LIT themselves.
		registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BlockStateProperties.LIT);
	}
}
