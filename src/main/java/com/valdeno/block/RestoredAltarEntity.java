/*
 * Purifies corrupted ground beneath the restored altar one block at a time. A precomputed list of
 * offsets is walked by a saved cursor; each advance call, made while it rains, a lantern is near
 * and no threats are at range 4, converts at most one corrupted block. The work ends after LIMIT
 * conversions or once the cursor passes the list's end.
 */
package com.valdeno.block;

import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.world.RestorationField;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Purifies corrupted ground in a disc below the altar, working outwards ring by ring. */
public final class RestoredAltarEntity extends BlockEntity {
	public static final int LIMIT = 48;
	private int restored;
	private int cursor;
	/**
	 * Shared by every altar: 116 offsets, ordered by square ring around the centre, then from the
	 * top layer down, keeping only points within radius 3, so purification spreads outwards.
	 */
	private static final List<BlockPos> TARGETS = new ArrayList<>();

	static {
		for (int distance = 0; distance <= 3; distance++) {
			for (int depth = 0; depth >= -3; depth--) {
				for (int x = -3; x <= 3; x++) {
					for (int z = -3; z <= 3; z++) {
						if (x * x + z * z <= 9 && Math.max(Math.abs(x), Math.abs(z)) == distance) {
							TARGETS.add(new BlockPos(x, depth, z));
						}
					}
				}
			}
		}
	}

	public RestoredAltarEntity(BlockPos position, BlockState state) {
		super(RestorationEntities.PURIFICATION, position, state);
	}

	public int restored() {
		return restored;
	}

	public boolean finished() {
		return restored >= LIMIT || cursor >= TARGETS.size();
	}

	public int cursor() {
		return cursor;
	}

	public boolean ready(Level world) {
		return world.isRainingAt(worldPosition.above()) && RestorationField.nearLantern(world, worldPosition)
				&& !RestorationField.threats(world, worldPosition, 4);
	}

	public void advance(ServerLevel world) {
		if (finished() || !ready(world)) return;

		// At most 24 positions are looked at per call, so with no corruption around, five calls
		// run through all 116 and finish the altar.
		for (int checked = 0; checked++ < 24 && cursor < TARGETS.size();) {
			// Offsets start from the block below the altar, so the four layers sit under it;
			// positions the cursor has passed are never visited again.
			BlockPos target = worldPosition.below().offset(TARGETS.get(cursor++));
			if (!world.hasChunkAt(target)) {
				// An unloaded chunk stops the scan and steps the cursor back, so that position is
				// retried on a later call instead of being skipped.
				cursor--;
				break;
			}

			BlockState oldState = world.getBlockState(target);
			Block restoredBlock = restoredBlock(oldState);
			if (restoredBlock != null) {
				world.setBlock(target, restoredBlock.defaultBlockState(), Block.UPDATE_ALL);
				restored++;
				world.sendParticles(GuardianParticles.ROOT_THREAD, target.getX() + 0.5, target.getY() + 1.0,
						target.getZ() + 0.5, 3, 0.15, 0.06, 0.15, 0.012);
				break;
			}
		}

		setChanged();
	}

	public static Block restoredBlock(BlockState state) {
		return state.is(CinderwoodBlocks.CORRUPTED_DIRT) ? Blocks.DIRT
				: state.is(CinderwoodBlocks.CORRUPTED_GRASS) ? Blocks.GRASS_BLOCK
				: state.is(CinderwoodBlocks.ASH_SOIL) ? Blocks.COARSE_DIRT
				: state.is(CinderwoodBlocks.CORRUPTED_STONE) ? Blocks.STONE
				: state.is(CinderwoodBlocks.CORRUPTED_COBBLESTONE) ? Blocks.COBBLESTONE
				: null;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Restored", restored);
		output.putInt("PurificationCursor", cursor);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		restored = Mth.clamp(input.getIntOr("Restored", 0), 0, LIMIT);
		cursor = Mth.clamp(input.getIntOr("PurificationCursor", 0), 0, TARGETS.size());
	}
}
