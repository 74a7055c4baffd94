/*
 * Block whose scheduled ticks drive RestoredAltarEntity's purification every 100 ticks. Placing it
 * on the server, including when setBlock replaces the dead altar with it, starts the loop, and
 * each tick reschedules until the entity reports finished.
 */
package com.valdeno.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Restored altar whose block entity slowly purifies the corrupted ground beneath it. */
public final class RestoredRitualAltarBlock extends Block implements EntityBlock {
	public RestoredRitualAltarBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new RestoredAltarEntity(position, state);
	}

	@Override
	protected void onPlace(BlockState state, Level world, BlockPos position, BlockState oldState, boolean moved) {
		if (!world.isClientSide()) world.scheduleTick(position, this, 100);
	}

	@Override
	protected void tick(BlockState state, ServerLevel world, BlockPos position, RandomSource random) {
		if (world.getBlockEntity(position) instanceof RestoredAltarEntity altar) {
			altar.advance(world);
			// Unfinished altars keep ticking even when not ready, so purification waits out dry
			// weather; once finished, no further tick is scheduled.
			if (!altar.finished()) world.scheduleTick(position, this, 100);
		}
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// 14 by 7 by 14 pixels, centred and resting on the floor.
		return Block.box(1, 0, 1, 15, 7, 15);
	}
}
