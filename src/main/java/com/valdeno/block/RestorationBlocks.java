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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Blocks of the forest restoration, each together with its block item. */
public final class RestorationBlocks {
	/**
	 * Gives the lantern's light only while lit. It is placed unlit and stays dark until fuelled.
	 */
	public static final Block RESIN_LANTERN = register("resin_lantern",
			ResinLanternBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN)
					.noOcclusion()
					.lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0));

	/**
	 * Same stone as the dead altar it replaces when the ritual succeeds.
	 */
	public static final Block RESTORED_ALTAR = register("restored_ritual_altar",
			RestoredRitualAltarBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE).noOcclusion());

	private RestorationBlocks() { }

	private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
			BlockBehaviour.Properties settings) {
		ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, ValdenoMod.id(name));
		// The id is set on the properties before the factory builds the block.
		Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.apply(settings.setId(blockKey)));
		// The item uses the same identifier as its block.
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, blockKey.identifier());
		BlockItem item = Registry.register(BuiltInRegistries.ITEM, itemKey,
				new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
		// Adds the block-to-item mapping, so the block resolves to this item.
		item.registerBlocks(Item.BY_BLOCK, item);
		return block;
	}

	/**
	 * Forces this class to load and register its blocks, then registers their block-entity types.
	 * RestorationEntities reads the fields above, so it is started here and not from a static
	 * initialiser, which would make the two classes wait on each other.
	 */
	public static void initialize() {
		RestorationEntities.initialize();
	}
}
