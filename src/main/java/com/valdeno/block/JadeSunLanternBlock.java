package com.valdeno.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Stone lantern of the jade sanctuaries. Its light slowly purifies corrupted ground nearby. */
public final class JadeSunLanternBlock extends Block {
	public JadeSunLanternBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel world, BlockPos position, RandomSource random) {
		// Each random tick looks at one block within 3 on every axis and restores it if it is
		// corrupted, the same way the restored altar does.
		BlockPos target = position.offset(random.nextInt(7) - 3, random.nextInt(7) - 3, random.nextInt(7) - 3);
		Block restored = RestoredAltarEntity.restoredBlock(world.getBlockState(target));
		if (restored != null) {
			world.setBlock(target, restored.defaultBlockState(), Block.UPDATE_ALL);
		}
	}
}
