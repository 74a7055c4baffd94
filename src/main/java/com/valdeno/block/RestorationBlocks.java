package com.valdeno.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Blocks of the forest restoration, each together with its block item. */
public final class RestorationBlocks {
	/**
	 * Gives the lantern's light only while lit. It is placed unlit and stays dark until fuelled.
	 */
	public static final Block RESIN_LANTERN = ValdenoBlocks.register("resin_lantern",
			ResinLanternBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN)
					.noOcclusion()
					.lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0));

	/**
	 * Same stone as the dead altar it replaces when the ritual succeeds.
	 */
	public static final Block RESTORED_ALTAR = ValdenoBlocks.register("restored_ritual_altar",
			RestoredRitualAltarBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE).noOcclusion());

	private RestorationBlocks() { }

	/**
	 * Forces this class to load and register its blocks, then registers their block-entity types.
	 * RestorationEntities reads the fields above, so it is started here and not from a static
	 * initialiser, which would make the two classes wait on each other.
	 */
	public static void initialize() {
		RestorationEntities.initialize();
	}
}
