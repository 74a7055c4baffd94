/*
 * Summons a root guardian next to a lit ritual hearth when enough qualifying participants are
 * gathered there. trySummon checks the hearth block and whether the grove registry has the hearth
 * free. It then needs at least three participants, one of them an elder, and no living guardian
 * tied to or near the hearth. Only then does it probe a ring of spots around the fire for a dry,
 * open place to spawn. The guardian's UUID is claimed in GroveGuardians before the entity is
 * added, and the claim is released if adding fails.
 */
package com.valdeno.entity.tocon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Validates all safety constraints before committing the summoned guardian entity. */
public final class RootGuardianRitual {
	private RootGuardianRitual() {
	}

	public static boolean trySummon(ServerLevel world, BlockPos fire, List<ToconEntity> participants) {
		if (!world.hasChunkAt(fire)) {
			return false;
		}
		BlockState state = world.getBlockState(fire);
		if (!world.hasChunkAt(fire) || !state.is(RitualHearths.TAG) || !state.getValue(BlockStateProperties.LIT)) {
			return false;
		}
		// Each participant counts once because of distinct. A squared distance of 16 or less means
		// within 4 blocks of the hearth centre, and only entities already playing a "ritual_"
		// visual action count.
		List<ToconEntity> members = participants.stream().distinct()
			.filter(e -> e.isAlive() && e.safeForGathering()
				&& e.position().distanceToSqr(Vec3.atCenterOf(fire)) <= 16
				&& e.getVisualAction().startsWith("ritual_"))
			.toList();
		if (!GroveGuardians.get(world).available(fire)) {
			return false;
		}
		if (members.size() < 3 || members.stream().noneMatch(e -> e.role() == ToconRole.ELDER)) {
			return false;
		}
		// Blocks the summon if any living guardian inside the box, grown by 32, either has this
		// hearth as home or stands within 24 blocks of it (576 = 24²).
		if (!world.getEntitiesOfClass(RootGuardianEntity.class,
			new AABB(fire).inflate(32),
			e -> e.isAlive() && (fire.equals(e.home())
				|| e.position().distanceToSqr(Vec3.atCenterOf(fire)) < 576)).isEmpty()) {
			return false;
		}
		// Tries eight points 45° apart at radius 4, each at hearth level, then one above, then one
		// below; for example i=2 gives angle π/2, an offset of (0, +4) in x/z.
		for (int i = 0; i < 8; i++) {
			double angle = i * Math.PI / 4;
			for (int dy : new int[] {0, 1, -1}) {
				BlockPos pos = BlockPos.containing(fire.getX() + 0.5 + Math.cos(angle) * 4,
					fire.getY() + dy, fire.getZ() + 0.5 + Math.sin(angle) * 4);
				if (!world.hasChunkAt(pos) || !world.getBlockState(pos.below()).isFaceSturdy(world, pos.below(), Direction.UP)) {
					continue;
				}
				RootGuardianEntity guardian = new RootGuardianEntity(RootGuardianRegistration.GUARDIAN, world);
				guardian.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
				boolean dry = true;
				// Scans a 3x4x3 column around and above the spot; every cell must be loaded and
				// free of fluid.
				for (BlockPos cell : BlockPos.betweenClosed(pos.offset(-1, 0, -1), pos.offset(1, 3, 1))) {
					if (!world.hasChunkAt(cell) || !world.getFluidState(cell).isEmpty()) {
						dry = false;
						break;
					}
				}
				if (!dry || !world.noCollision(guardian)
					|| !world.getEntities(guardian, guardian.getBoundingBox(), Entity::isAlive).isEmpty()) {
					continue;
				}
				// A failed claim ends the whole attempt instead of trying another spot, since the
				// claim is keyed by hearth.
				if (!GroveGuardians.get(world).claim(fire, guardian.getUUID())) {
					return false;
				}
				guardian.beginSummoning(fire);
				if (world.addFreshEntity(guardian)) {
					return true;
				}
				// Releasing the claim keeps the hearth from staying reserved for a guardian that
				// never entered the world.
				GroveGuardians.get(world).release(fire, guardian.getUUID());
				return false;
			}
		}
		return false;
	}
}
