/*
 * Finds and keeps a tocon's bed: the space above a rooted dirt block that has moss on all four
 * sides and four blocks of free space above. update acts only when clearingResident is set. It
 * rechecks the bed every 100 ticks, searches nearby when the check fails, and waits 1200 ticks if
 * nothing is found. rest walks the owner to the bed at tree bedtime, then hands off to tree
 * gathering. save and read persist the flag and the bed.
 */
package com.valdeno.entity.tocon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Validates and seeks the rooted-dirt resting pocket used during bedtime. */
final class ToconRestingGround {
	private static final Direction[] HORIZONTAL_DIRECTIONS = { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST };
	private static final int SEARCH_RADIUS = 10;
	private static final int VALIDATION_INTERVAL = 100;
	private static final int MISSING_BED_RETRY = 1_200;

	private final ToconEntity owner;
	private boolean clearingResident;
	/**
	 * bed is the block above the rooted dirt, which is why the revalidation passes bed.below().
	 */
	private BlockPos bed;
	private int searchCooldown;

	ToconRestingGround(ToconEntity owner) {
		this.owner = owner;
	}

	BlockPos position() {
		return this.bed;
	}

	void update(ServerLevel world) {
		if (!this.clearingResident) {
			return;
		}

		// After read sets the cooldown to 0, the pre-decrement takes it to -1, so the first update
		// validates at once.
		if (--this.searchCooldown > 0) {
			return;
		}
		this.searchCooldown = VALIDATION_INTERVAL;
		if (this.bed != null && this.isValid(world, this.bed.below())) {
			return;
		}

		this.bed = null;
		// 145 caps the squared distance at about 12 blocks, which cuts the box corners. For
		// example (10,0,5) gives 125 and is accepted, while (10,-2,10) gives 204 and is ignored.
		// Strict < keeps the first match on ties.
		double closest = 145;
		BlockPos origin = this.owner.blockPosition();
		for (BlockPos ground : BlockPos.betweenClosed(origin.offset(-SEARCH_RADIUS, -2, -SEARCH_RADIUS),
			origin.offset(SEARCH_RADIUS, 1, SEARCH_RADIUS))) {
			double distance = origin.distSqr(ground);
			if (distance < closest && this.isValid(world, ground)) {
				// immutable is needed because betweenClosed reuses one mutable position throughout
				// the loop.
				this.bed = ground.above().immutable();
				closest = distance;
			}
		}
		if (this.bed == null) {
			this.searchCooldown = MISSING_BED_RETRY;
		}
	}

	private boolean isValid(ServerLevel world, BlockPos ground) {
		if (!world.hasChunkAt(ground) || !world.getBlockState(ground).is(Blocks.ROOTED_DIRT)) {
			return false;
		}
		for (Direction direction : HORIZONTAL_DIRECTIONS) {
			BlockPos neighbor = ground.relative(direction);
			if (!world.hasChunkAt(neighbor) || !world.getBlockState(neighbor).is(Blocks.MOSS_BLOCK)) {
				return false;
			}
		}
		for (int height = 1; height <= 4; height++) {
			BlockPos above = ground.above(height);
			if (!world.getBlockState(above).getCollisionShape(world, above).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	boolean rest(ServerLevel world) {
		if (!ToconEntity.treeBedtime(world) || this.bed == null || !this.owner.availableForTree()) {
			return false;
		}
		// Within 3 blocks (squared 9) the tocon stops routing and tries tree gathering.
		if (this.owner.blockPosition().distSqr(this.bed) > 9) {
			this.owner.routeTo(Vec3.atBottomCenterOf(this.bed), 0.9, 40);
			return true;
		}
		this.owner.tree.tryGather(world);
		return true;
	}

	void save(ValueOutput output) {
		output.putBoolean("ToconRootBedResident", this.clearingResident);
		if (this.bed != null) {
			output.putInt("ToconRootBedX", this.bed.getX());
			output.putInt("ToconRootBedY", this.bed.getY());
			output.putInt("ToconRootBedZ", this.bed.getZ());
		}
	}

	void read(ValueInput input) {
		this.clearingResident = input.getBooleanOr("ToconRootBedResident", false);
		// Whether a bed was saved is decided by Y alone; Integer.MIN_VALUE marks its absence, and
		// the defaults for X and Z apply only if those keys are missing.
		this.bed = input.getIntOr("ToconRootBedY", Integer.MIN_VALUE) == Integer.MIN_VALUE ? null
			: new BlockPos(input.getIntOr("ToconRootBedX", 0), input.getIntOr("ToconRootBedY", 64),
				input.getIntOr("ToconRootBedZ", 0));
		this.searchCooldown = 0;
	}
}
