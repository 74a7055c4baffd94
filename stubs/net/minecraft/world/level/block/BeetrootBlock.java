// Stand-in for Minecraft's net.minecraft.world.level.block.BeetrootBlock, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Beetroots: a crop with four ages instead of eight. */
public class BeetrootBlock extends CropBlock {
    /**
     * The game's BeetrootBlock overrides randomTick to skip two ticks in three; this stub has no
     * such override.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    private static final MapCodec<BeetrootBlock> CODEC = simpleCodec(BeetrootBlock::new);

    public BeetrootBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BeetrootBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected IntegerProperty getAgeProperty() {
        return AGE;
    }
}
