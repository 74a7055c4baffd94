// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.LandRandomPos, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.util;

import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Random spots on dry land near a mob: up to {@code horizontalRange} blocks away on X and Z and
 * {@code verticalRange} up or down. Ten candidates are drawn; a candidate inside solid blocks is
 * lifted out of them, and it must stand on a block with collision, outside any fluid, within the
 * build height. The best by weight wins (the first on a tie); null when none qualifies.
 */
public final class LandRandomPos {
    private static final int ATTEMPTS = 10;

    private LandRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
        return getPos(mob, horizontalRange, verticalRange, pos -> 0.0);
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange, ToDoubleFunction<BlockPos> weight) {
        RandomSource random = mob.getRandom();
        return best(mob, weight, () -> mob.blockPosition().offset(
                random.nextInt(2 * horizontalRange + 1) - horizontalRange,
                random.nextInt(2 * verticalRange + 1) - verticalRange,
                random.nextInt(2 * horizontalRange + 1) - horizontalRange));
    }

    /** A spot on the side of the mob away from {@code away}: within 90 degrees of the direction from it. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 away) {
        Vec3 direction = mob.position().subtract(away);
        RandomSource random = mob.getRandom();
        return best(mob, pos -> 0.0, () -> {
            double angle = Math.atan2(direction.z, direction.x) + (random.nextDouble() * 2.0 - 1.0) * Math.PI / 2.0;
            double distance = Math.sqrt(random.nextDouble()) * horizontalRange * Math.sqrt(2.0);
            double dx = distance * Math.cos(angle);
            double dz = distance * Math.sin(angle);
            if (Math.abs(dx) > horizontalRange || Math.abs(dz) > horizontalRange) return null;
            int dy = random.nextInt(2 * verticalRange + 1) - verticalRange;
            return BlockPos.containing(mob.getX() + dx, mob.getY() + dy, mob.getZ() + dz);
        });
    }

    private static Vec3 best(PathfinderMob mob, ToDoubleFunction<BlockPos> weight, Supplier<BlockPos> candidates) {
        BlockPos best = null;
        double bestWeight = Double.NEGATIVE_INFINITY;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            BlockPos pos = landPos(mob.level(), candidates.get());
            if (pos == null) continue;
            double value = weight.applyAsDouble(pos);
            if (value > bestWeight) {
                bestWeight = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    private static BlockPos landPos(Level level, BlockPos pos) {
        if (pos == null || pos.getY() < level.getMinY() || pos.getY() > level.getMaxY() || !solid(level, pos.below())) return null;
        while (pos.getY() < level.getMaxY() && solid(level, pos)) pos = pos.above();
        return level.getFluidState(pos).isEmpty() && !solid(level, pos) ? pos : null;
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
