/*
 * Runs the ritual that turns the dead altar into the restored one. start begins an offering only
 * when ready holds (rain above, the circle check passing and no threats at range 8), then advance,
 * called from ticks every 20 ticks, adds 20 progress per call while ready holds. The STAGE
 * property mirrors progress, and reaching DURATION swaps in the restored altar. cancel, or
 * removing the block mid-ritual, drops a charred heart.
 */
package com.valdeno.block;

import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.item.CinderwoodItems;
import com.valdeno.world.RestorationField;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Rain-driven ritual that turns the dead altar into a restored one. */
public final class RestorationAltarEntity extends BlockEntity {
	/**
	 * At 20 per call, 20 ready calls finish the ritual.
	 */
	public static final int DURATION = 400;
	private int progress;
	private boolean offering;

	public RestorationAltarEntity(BlockPos position, BlockState state) {
		super(RestorationEntities.ALTAR, position, state);
	}

	public boolean active() {
		return offering;
	}

	public int progress() {
		return progress;
	}

	public boolean ready(Level world) {
		return world.isRainingAt(worldPosition.above()) && RestorationField.circle(world, worldPosition)
				&& !RestorationField.threats(world, worldPosition, 8);
	}

	public boolean start(Level world) {
		// An ongoing ritual is never restarted, so a second start call does not reset progress.
		if (offering || !ready(world)) return false;
		offering = true;
		progress = 0;
		setChanged();
		world.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.5F, 0.7F);
		world.setBlock(worldPosition, getBlockState().setValue(DeadRitualAltarBlock.STAGE, 1), Block.UPDATE_ALL);
		world.scheduleTick(worldPosition, getBlockState().getBlock(), 20);
		return true;
	}

	public void advance(ServerLevel world) {
		if (!offering) return;
		// Rain stopping or a threat appearing only pauses the ritual; ticks keep coming, so it
		// resumes from the same progress.
		if (!ready(world)) {
			world.scheduleTick(worldPosition, getBlockState().getBlock(), 20);
			return;
		}
		progress = Math.min(DURATION, progress + 20);
		// Stage 1 covers progress below 200 and stage 2 from 200 on; the block is updated only
		// when the stage actually changes.
		int stage = progress < DURATION / 2 ? 1 : 2;
		if (getBlockState().getValue(DeadRitualAltarBlock.STAGE) != stage) {
			world.setBlock(worldPosition, getBlockState().setValue(DeadRitualAltarBlock.STAGE, stage), Block.UPDATE_ALL);
		}
		world.sendParticles(GuardianParticles.ROOT_THREAD, worldPosition.getX() + 0.5, worldPosition.getY() + 0.7,
				worldPosition.getZ() + 0.5, 4, 0.35, 0.1, 0.35, 0.015);
		setChanged();

		if (progress >= DURATION) {
			// offering is cleared before the block is replaced, so the removal hook sees no ritual
			// in progress and drops no heart for a ritual that succeeded.
			offering = false;
			setChanged();
			world.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 1.4F);
			world.setBlock(worldPosition, RestorationBlocks.RESTORED_ALTAR.defaultBlockState(), Block.UPDATE_ALL);
			world.sendParticles(GuardianParticles.LEAF_WISP, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
					worldPosition.getZ() + 0.5, 12, 0.5, 0.3, 0.5, 0.025);
		} else {
			world.scheduleTick(worldPosition, getBlockState().getBlock(), 20);
		}
	}

	public void cancel(ServerLevel world) {
		if (!offering) return;
		refund(world);
		progress = 0;
		world.setBlock(worldPosition, getBlockState().setValue(DeadRitualAltarBlock.STAGE, 0), Block.UPDATE_ALL);
		setChanged();
	}

	/**
	 * Clearing offering here makes the drop happen at most once, whether cancel or block removal
	 * gets there first.
	 */
	private void refund(ServerLevel world) {
		if (!offering) return;
		offering = false;
		world.addFreshEntity(new ItemEntity(world, worldPosition.getX() + 0.5, worldPosition.getY() + 0.8,
				worldPosition.getZ() + 0.5, new ItemStack(CinderwoodItems.CHARRED_HEART)));
	}

	@Override
	public void preRemoveSideEffects(BlockPos position, BlockState state) {
		if (level instanceof ServerLevel world) refund(world);
		super.preRemoveSideEffects(position, state);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("Offering", offering);
		output.putInt("Progress", progress);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		offering = input.getBooleanOr("Offering", false);
		progress = Mth.clamp(input.getIntOr("Progress", 0), 0, DURATION);
	}
}
