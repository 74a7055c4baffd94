package com.valdeno.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Paving, markers, flora and hazard plants of the sanctuaries, each together with its block item. */
public final class NatureBlocks {
	public static final Block LICHEN_PAVING = ValdenoBlocks.register("lichen_paving", Block::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.MOSSY_STONE_BRICKS));
	public static final Block GUARDIAN_MARKER = ValdenoBlocks.register("guardian_marker", Block::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_STONE_BRICKS));

	// Harmless flora.
	public static final Block JADE_FERN = ValdenoBlocks.register("jade_fern", Plant::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.FERN));
	public static final Block SUN_ORCHID = ValdenoBlocks.register("sun_orchid", Plant::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.POPPY));

	// Hazards: see Plant.entityInside for what each does to whoever walks into it.
	public static final Block VENOM_BLOOM = ValdenoBlocks.register("venom_bloom", Plant::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.POPPY));
	public static final Block BRAMBLE_SNARE = ValdenoBlocks.register("bramble_snare", Plant::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.SWEET_BERRY_BUSH));
	public static final Block CINDER_BLISTER_BULB = ValdenoBlocks.register("cinder_blister_bulb", Plant::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.POPPY));

	private NatureBlocks() { }

	/** Forces this class to load and register its blocks. */
	public static void initialize() { }

	/**
	 * A plant that roots on any block with a solid top: the sanctuaries set it on soil and on
	 * stone alike, and the boss resonance on any solid block.
	 */
	private static final class Plant extends VegetationBlock {
		private static final MapCodec<Plant> CODEC = simpleCodec(Plant::new);
		/**
		 * The sweet berry bush's hold: horizontal movement keeps 80%, vertical 75%.
		 */
		private static final Vec3 SNARED = new Vec3(0.8, 0.75, 0.8);

		Plant(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public MapCodec<Plant> codec() {
			return CODEC;
		}

		@Override
		protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
			return state.isFaceSturdy(level, pos, Direction.UP);
		}

		@Override
		protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
				InsideBlockEffectApplier effects, boolean swept) {
			if (!(entity instanceof LivingEntity living)) return;
			// The snare holds on both sides, so client and server slow the entity the same way.
			if (this == BRAMBLE_SNARE) entity.makeStuckInBlock(state, SNARED);
			if (level.isClientSide()) return;
			if (this == VENOM_BLOOM) living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
			if (this == CINDER_BLISTER_BULB) living.igniteForSeconds(3.0F);
		}
	}
}
