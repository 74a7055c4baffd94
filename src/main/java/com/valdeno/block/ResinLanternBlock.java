/*
 * Resin lantern block that burns fuel held by its ResinLanternEntity and shows the result through
 * the LIT and ALARM properties. While lit, a server tick loop runs every 20 ticks: placing the
 * block starts it, each tick hands control to the entity's advance, and the loop stops once the
 * entity has switched LIT off. Using forest resin refuels the lantern, sneaking with an empty hand
 * toggles the light, and a plain empty-hand use reports the remaining fuel.
 */
package com.valdeno.block;

import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.item.ValdenoItems;
import com.valdeno.world.ResinWardField;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Resin-fuelled lantern that raises an alarm when threats come near. */
public final class ResinLanternBlock extends Block implements EntityBlock {
	public static final BooleanProperty ALARM = BooleanProperty.create("alarm");

	public ResinLanternBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Both properties start false, so a freshly placed lantern is dark and calm until it is
		// fuelled.
		registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false).setValue(ALARM, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BlockStateProperties.LIT, ALARM);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new ResinLanternEntity(position, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return Block.box(2, 0, 2, 14, 15, 14);
	}

	@Override
	protected void onPlace(BlockState state, Level world, BlockPos position, BlockState oldState, boolean moved) {
		// Only the server schedules ticks; the first one does nothing while the lantern is unlit,
		// and the loop then ends.
		if (!world.isClientSide()) world.scheduleTick(position, this, 20);
	}

	@Override
	protected void tick(BlockState state, ServerLevel world, BlockPos position, RandomSource random) {
		if (world.getBlockEntity(position) instanceof ResinLanternEntity lamp) {
			lamp.advance(world);
		}

		// The state is read again rather than taken from the parameter, because advance may have
		// just switched LIT off; only a still-lit lantern keeps the 20-tick loop going.
		if (world.getBlockState(position).getValue(BlockStateProperties.LIT)) {
			world.scheduleTick(position, this, 20);
		}
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		// 15 is kept for the alarm, while the entity's fuel signal stays between 0 and 14, so a
		// comparator can tell an alarm from a full tank.
		return state.getValue(ALARM) ? 15 : level.getBlockEntity(pos) instanceof ResinLanternEntity lamp ? lamp.signal() : 0;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
		// Other items pass, so their own use behaviour still runs. An empty hand goes on to
		// useWithoutItem.
		if (!ValdenoItems.isForestResin(stack)) return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;

		// The resin is used up only when refill accepts it, so a nearly full lantern leaves the
		// stack untouched; SUCCESS is returned on both sides either way.
		if (!world.isClientSide() && world.getBlockEntity(position) instanceof ResinLanternEntity lamp
				&& lamp.refill(world)) {
			stack.consume(1, player);
		}

		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos position, Player player, BlockHitResult hit) {
		if (!world.isClientSide() && world.getBlockEntity(position) instanceof ResinLanternEntity lamp) {
			if (player.isShiftKeyDown()) {
				lamp.toggle(world);
			} else {
				// Fuel is counted in ticks, so adding 19 before dividing by 20 rounds up to whole
				// seconds: 21 ticks of fuel shows as 2, and 0 shows as 0.
				player.sendOverlayMessage(
						Component.translatable("message.valdeno.resin_lantern", (lamp.fuel() + 19) / 20));
			}
		}

		return InteractionResult.SUCCESS;
	}

	@Override
	public void animateTick(BlockState state, Level world, BlockPos position, RandomSource random) {
		if (!state.getValue(BlockStateProperties.LIT)) return;

		ResinWardField.observe(world, position);
		// Runs on the client; about one call in five spawns a mote, which drifts sideways at a
		// random speed within ±0.03 during an alarm and otherwise rises straight up.
		if (random.nextInt(5) == 0) {
			world.addParticle(GuardianParticles.RESIN_MOTE, position.getX() + 0.5, position.getY() + 0.8,
					position.getZ() + 0.5, state.getValue(ALARM) ? (random.nextDouble() - 0.5) * 0.06 : 0.0, 0.025, 0.0);
		}
	}
}
