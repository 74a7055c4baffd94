/*
 * Registers blocks, each with a matching block item under the same identifier, as static fields
 * that initialize forces into being. Light levels come from the properties: the brazier gives 10
 * only when lit, while the snail pot and jade lantern give a constant 14 and 15.
 */
package com.valdeno.block;

import com.valdeno.ValdenoMod;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Blocks registered by Valdeno, each together with its block item. */
public final class ValdenoBlocks {
	public static final Block ROOT_BRAZIER = register("root_brazier",
			RootBrazierBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
					.noOcclusion()
					.lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 10 : 0));

	public static final Block LANTERN_SNAIL_POT = register("lantern_snail_pot",
			LanternSnailPotBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.FLOWER_POT)
					.noOcclusion()
					.lightLevel(state -> 14));

	public static final Block JADE_SUN_LANTERN = register("jade_sun_lantern",
			JadeSunLanternBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS)
					.noOcclusion()
					.randomTicks()
					.lightLevel(state -> 15));

	public static final Block SANCTUARY_FOUNDATION = foundation("sanctuary_foundation", Blocks.STONE_BRICKS);
	public static final Block GROVE_FOUNDATION = foundation("grove_foundation", Blocks.DIRT);
	/**
	 * Shares dirt's properties with the plain grove foundation; isGroveFoundation treats the two
	 * alike.
	 */
	public static final Block CORRUPTED_GROVE_FOUNDATION = foundation("corrupted_grove_foundation", Blocks.DIRT);

	public static boolean isGroveFoundation(BlockState state) {
		return state.is(GROVE_FOUNDATION) || state.is(CORRUPTED_GROVE_FOUNDATION);
	}

	/**
	 * A plain Block with every property copied from the given vanilla block.
	 */
	private static Block foundation(String name, Block material) {
		return register(name, Block::new, BlockBehaviour.Properties.ofFullCopy(material));
	}

	private ValdenoBlocks() { }

	static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
			BlockBehaviour.Properties settings) {
		ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, ValdenoMod.id(name));
		// The key is set on the properties before the factory runs, because the block is built
		// from those properties.
		Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.apply(settings.setId(blockKey)));
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, blockKey.identifier());
		BlockItem item = Registry.register(BuiltInRegistries.ITEM, itemKey,
				new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
		// Records the block-to-item mapping so lookups from the block find this item.
		item.registerBlocks(Item.BY_BLOCK, item);
		return block;
	}

	/** Forces this class to load and register its blocks. */
	public static void initialize() { }
}
