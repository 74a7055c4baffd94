// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The block form of a fluid. LEVEL 0 is a source; 1 to 7 are flowing amounts 7 down to 1; 8 and more
 * are falling fluid of a full amount.
 */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                                       net.minecraft.world.entity.Entity entity) {
        return Shapes.block();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction face) {
        return neighbor.getFluidState().getType().isSame(fluid);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) return fluid.getSource().defaultFluidState();
        FluidState flowing = fluid.getFlowing().defaultFluidState();
        if (flowing.hasProperty(FlowingFluid.LEVEL)) {
            flowing = flowing.setValue(FlowingFluid.LEVEL, level >= 8 ? 8 : 8 - level);
        }
        if (flowing.hasProperty(FlowingFluid.FALLING)) {
            flowing = flowing.setValue(FlowingFluid.FALLING, level >= 8);
        }
        return flowing;
    }

    /**
     * Spread is always scheduled here; Minecraft first checks for lava meeting water, which can
     * turn the lava into obsidian, cobblestone or basalt instead.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A placed fluid starts to spread after its fluid's delay.
        level.scheduleTick(pos, state.getFluidState().getType(), fluid.getTickDelay(level));
    }
}
