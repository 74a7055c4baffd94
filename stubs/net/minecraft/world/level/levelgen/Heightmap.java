// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    // A heightmap's height is one above the topmost block whose state matches isOpaque(); the
    // level scans each column down from the top to find it.
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(state -> (blocksMotion(state) || !state.getFluidState().isEmpty())
                && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }

        // Solid blocks stop motion; fluids, plants and air do not.
        private static boolean blocksMotion(BlockState state) {
            return state.isSolid();
        }
    }
}
