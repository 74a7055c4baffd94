// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.material;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A fluid with a source form and a flowing form. On each of its ticks a flowing state takes its new
 * amount from its neighbours (the best beside it less the drop-off; full and falling under the same
 * fluid; gone when nothing feeds it), then the fluid spreads: down if it can, otherwise to the sides
 * with its amount less the drop-off, toward the nearest drop within the slope-find distance if there
 * is one.
 */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 8);

    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private static final int NO_DROP = 1000;

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    protected abstract boolean canConvertToSource(ServerLevel level);

    protected abstract int getSlopeFindDistance(LevelReader level);

    protected abstract int getDropOff(LevelReader level);

    // Called before the fluid washes away the (non-air) block it flows into.
    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    // The LiquidBlock level for a state: 0 for a source, 8 - amount when flowing, 8 more when falling.
    protected static int getLegacyLevel(FluidState state) {
        if (state.isSource()) return 0;
        return 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    @Override
    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        return isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : state.getOwnHeight();
    }

    @Override
    public float getOwnHeight(FluidState state) {
        return state.getAmount() / 9.0F;
    }

    @Override
    protected void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        if (!fluidState.isSource()) {
            FluidState next = getNewLiquid(level, pos);
            if (next.isEmpty()) {
                fluidState = next;
                blockState = Blocks.AIR.defaultBlockState();
                level.setBlock(pos, blockState, Block.UPDATE_ALL);
            } else if (next != fluidState) {
                fluidState = next;
                blockState = next.createLegacyBlock();
                level.setBlock(pos, blockState, Block.UPDATE_ALL);
                level.scheduleTick(pos, next.getType(), getTickDelay(level));
            }
        }
        spread(level, pos, fluidState);
    }

    private FluidState getNewLiquid(ServerLevel level, BlockPos pos) {
        int best = 0;
        int sources = 0;
        for (Direction side : SIDES) {
            FluidState beside = level.getFluidState(pos.relative(side));
            if (!beside.isEmpty() && isSame(beside.getType())) {
                if (beside.isSource()) sources++;
                best = Math.max(best, beside.getAmount());
            }
        }
        if (sources >= 2 && canConvertToSource(level)) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isSolid() || isSame(belowFluid.getType()) && belowFluid.isSource()) return getSource(false);
        }
        FluidState above = level.getFluidState(pos.above());
        if (!above.isEmpty() && isSame(above.getType())) return getFlowing(8, true);
        int amount = best - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    private void spread(ServerLevel level, BlockPos pos, FluidState fluidState) {
        if (fluidState.isEmpty()) return;
        BlockPos belowPos = pos.below();
        BlockState below = level.getBlockState(belowPos);
        FluidState falling = getFlowing(8, true);
        if (canMoveInto(level, belowPos, below, Direction.DOWN, falling.getType())) {
            spreadTo(level, belowPos, below, falling);
        } else if (fluidState.isSource() || !isSame(below.getFluidState().getType())) {
            spreadToSides(level, pos, fluidState);
        }
    }

    private void spreadToSides(ServerLevel level, BlockPos pos, FluidState fluidState) {
        int amount = fluidState.getValue(FALLING) ? 7 : fluidState.getAmount() - getDropOff(level);
        if (amount <= 0) return;
        FluidState flowing = getFlowing(amount, false);
        for (Map.Entry<Direction, BlockPos> target : spreadTargets(level, pos, flowing.getType()).entrySet()) {
            spreadTo(level, target.getValue(), level.getBlockState(target.getValue()), flowing);
        }
    }

    // The sides the fluid may enter, keeping only those nearest to a drop when there is one.
    private Map<Direction, BlockPos> spreadTargets(ServerLevel level, BlockPos pos, Fluid incoming) {
        Map<Direction, Integer> distances = new EnumMap<>(Direction.class);
        int nearest = NO_DROP;
        for (Direction side : SIDES) {
            BlockPos next = pos.relative(side);
            if (!canPassThrough(level, next, side, incoming)) continue;
            int distance = isDrop(level, next.below(), incoming) ? 0 : dropDistance(level, next, 1, side.getOpposite(), incoming);
            distances.put(side, distance);
            nearest = Math.min(nearest, distance);
        }
        Map<Direction, BlockPos> targets = new EnumMap<>(Direction.class);
        for (Map.Entry<Direction, Integer> entry : distances.entrySet()) {
            BlockPos next = pos.relative(entry.getKey());
            if (entry.getValue() == nearest && canMoveInto(level, next, level.getBlockState(next), entry.getKey(), incoming)) {
                targets.put(entry.getKey(), next);
            }
        }
        return targets;
    }

    private int dropDistance(ServerLevel level, BlockPos pos, int depth, Direction cameFrom, Fluid incoming) {
        int best = NO_DROP;
        for (Direction side : SIDES) {
            if (side == cameFrom) continue;
            BlockPos next = pos.relative(side);
            if (!canPassThrough(level, next, side, incoming)) continue;
            if (isDrop(level, next.below(), incoming)) return depth;
            if (depth < getSlopeFindDistance(level)) {
                best = Math.min(best, dropDistance(level, next, depth + 1, side.getOpposite(), incoming));
            }
        }
        return best;
    }

    // Fluid can fall here: into the same fluid, or into a place it can enter.
    private boolean isDrop(ServerLevel level, BlockPos pos, Fluid incoming) {
        BlockState state = level.getBlockState(pos);
        return isSame(state.getFluidState().getType()) || canMoveInto(level, pos, state, Direction.DOWN, incoming);
    }

    // The search for a drop goes through places the fluid can enter and through its own flowing fluid.
    private boolean canPassThrough(ServerLevel level, BlockPos pos, Direction direction, Fluid incoming) {
        BlockState state = level.getBlockState(pos);
        FluidState present = state.getFluidState();
        if (!present.isEmpty() && isSame(present.getType())) return !present.isSource();
        return canMoveInto(level, pos, state, direction, incoming);
    }

    // A place the fluid can enter: one whose fluid gives way to it, or a dry block that does not stop motion.
    private boolean canMoveInto(ServerLevel level, BlockPos pos, BlockState state, Direction direction, Fluid incoming) {
        if (!level.hasChunkAt(pos)) return false;
        FluidState present = state.getFluidState();
        if (!present.isEmpty()) {
            return !isSame(present.getType()) && present.canBeReplacedWith(level, pos, incoming, direction);
        }
        return !state.blocksMotion();
    }

    private void spreadTo(ServerLevel level, BlockPos pos, BlockState state, FluidState fluidState) {
        if (!state.isAir()) beforeDestroyingBlock(level, pos, state);
        level.setBlock(pos, fluidState.createLegacyBlock(), Block.UPDATE_ALL);
    }
}
