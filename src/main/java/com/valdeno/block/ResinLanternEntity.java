/*
 * Stores the lantern's fuel as a tick count between 0 and CAPACITY and drives the block's LIT and
 * ALARM state from it. The block calls advance every 20 ticks while lit, refill when resin is used
 * and toggle on a sneak use; each writes the new state back to the world and, where needed,
 * restarts the tick loop or notifies comparators.
 */
package com.valdeno.block;

import com.valdeno.world.RestorationField;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Holds the lantern's resin fuel, burning it faster while threats are near. */
public final class ResinLanternEntity extends BlockEntity {
	public static final int UNIT = 6000;
	public static final int CAPACITY = UNIT * 4;
	private int fuel;

	public ResinLanternEntity(BlockPos position, BlockState state) {
		super(RestorationEntities.LANTERN, position, state);
	}

	public int fuel() {
		return fuel;
	}

	public int signal() {
		// Scales fuel to 1..14, rounding up, so any fuel at all gives a signal: 1 tick gives 1,
		// 6000 gives 4, a full 24000 gives 14.
		return fuel == 0 ? 0 : Math.max(1, (fuel * 14 + CAPACITY - 1) / CAPACITY);
	}

	public boolean refill(Level world) {
		// Refuses only when a whole unit would overflow: at exactly 18000 it fills to 24000, at
		// 18001 it returns false.
		if (fuel > CAPACITY - UNIT) return false;
		fuel += UNIT;
		setChanged();
		world.playSound(null, worldPosition, SoundEvents.HONEY_BLOCK_PLACE, SoundSource.BLOCKS, 0.5F, 1.1F);
		world.setBlock(worldPosition, getBlockState().setValue(BlockStateProperties.LIT, true), Block.UPDATE_ALL);
		world.scheduleTick(worldPosition, getBlockState().getBlock(), 20);
		world.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
		return true;
	}

	public void toggle(Level world) {
		boolean lit = getBlockState().getValue(BlockStateProperties.LIT);
		// Switching on needs fuel, switching off does not; the alarm is cleared either way, and
		// the 20-tick loop restarts only when the lantern actually lights.
		world.setBlock(worldPosition, getBlockState().setValue(BlockStateProperties.LIT, !lit && fuel > 0)
				.setValue(ResinLanternBlock.ALARM, false), Block.UPDATE_ALL);
		if (!lit && fuel > 0) world.scheduleTick(worldPosition, getBlockState().getBlock(), 20);
	}

	public void advance(ServerLevel world) {
		BlockState oldState = getBlockState();
		if (!oldState.getValue(BlockStateProperties.LIT)) return;
		boolean alarm = RestorationField.threats(world, worldPosition, 8);
		if (alarm && !oldState.getValue(ResinLanternBlock.ALARM)) {
			world.playSound(null, worldPosition, SoundEvents.CREAKING_AMBIENT, SoundSource.BLOCKS, 0.45F, 1.3F);
		}
		int before = signal();
		// Each call covers 20 ticks, burning 20 fuel, or 60 under threat, so one resin lasts 6000
		// quiet ticks or 2000 alarmed ones; the clamp keeps fuel from going negative.
		fuel = Math.max(0, fuel - (alarm ? 3 : 1) * 20);
		BlockState nextState = oldState.setValue(BlockStateProperties.LIT, fuel > 0)
				.setValue(ResinLanternBlock.ALARM, alarm && fuel > 0);
		// Block states are shared instances, so the identity check skips the world update when
		// nothing changed; comparators are still told when only the signal moved.
		if (nextState != oldState) world.setBlock(worldPosition, nextState, Block.UPDATE_ALL);
		if (before != signal() || nextState != oldState)
			world.updateNeighbourForOutputSignal(worldPosition, nextState.getBlock());
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("ResinTicks", fuel);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		fuel = Mth.clamp(input.getIntOr("ResinTicks", 0), 0, CAPACITY);
	}
}
