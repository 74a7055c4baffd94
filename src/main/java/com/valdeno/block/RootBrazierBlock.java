package com.valdeno.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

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

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos position, Player player, BlockHitResult hit) {
		// An empty hand lights the brazier or puts it out. Only the server changes the block.
		if (!world.isClientSide()) {
			boolean lit = state.getValue(BlockStateProperties.LIT);
			world.setBlock(position, state.setValue(BlockStateProperties.LIT, !lit), Block.UPDATE_ALL);
			world.playSound(null, position, lit ? SoundEvents.FIRE_EXTINGUISH : SoundEvents.FIRECHARGE_USE,
					SoundSource.BLOCKS, 1.0F, 1.0F);
		}

		return InteractionResult.SUCCESS;
	}
}
