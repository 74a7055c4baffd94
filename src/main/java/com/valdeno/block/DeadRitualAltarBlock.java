package com.valdeno.block;

import com.valdeno.item.CinderwoodItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Dead altar of the Cinderwood. A charred heart offered on it starts the restoration ritual. */
public final class DeadRitualAltarBlock extends Block implements EntityBlock {
	/**
	 * 0 while no ritual runs, 1 for the first half of a ritual and 2 for the second half.
	 */
	public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);

	public DeadRitualAltarBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(STAGE);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new RestorationAltarEntity(position, state);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
		// Other items pass, so their own use behaviour still runs. An empty hand goes on to
		// useWithoutItem.
		if (!stack.is(CinderwoodItems.CHARRED_HEART)) return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;

		// The heart is taken only on the server and only when the ritual really starts. Breaking
		// the altar mid-ritual gives it back.
		if (!world.isClientSide() && world.getBlockEntity(position) instanceof RestorationAltarEntity altar
				&& altar.start(world)) {
			stack.consume(1, player);
		}

		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos position, Player player, BlockHitResult hit) {
		// An empty hand cancels a running ritual and gets the heart back; with none running,
		// cancel changes nothing.
		if (world instanceof ServerLevel server && world.getBlockEntity(position) instanceof RestorationAltarEntity altar) {
			altar.cancel(server);
		}

		return InteractionResult.SUCCESS;
	}

	@Override
	protected void tick(BlockState state, ServerLevel world, BlockPos position, RandomSource random) {
		// start() and advance() schedule the next tick themselves, so the block never reschedules.
		if (world.getBlockEntity(position) instanceof RestorationAltarEntity altar) {
			altar.advance(world);
		}
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// Same slab as the restored altar that replaces it.
		return Block.box(1, 0, 1, 15, 7, 15);
	}
}
