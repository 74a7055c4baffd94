/*
 * Declares the Cinderwood blocks as static fields, each one built and registered when the class
 * loads through register, which also gives every block a matching block item under the same
 * identifier. Every block starts from a full copy of a vanilla block's properties, mostly oak
 * ones. Field initializers run top to bottom, so a block whose factory reads another block must be
 * declared after it. Calling initialize() loads the class first, so all blocks exist before its
 * body wires up log and wood stripping and sets up the corruption fluids. additions() hands a
 * fixed subset of the blocks to other code.
 */
package com.valdeno.block;

import com.valdeno.ValdenoMod;
import com.valdeno.world.CorruptionFluids;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.item.v1.BlockTransformerHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;

/**
 * Blocks of the Cinderwood. Most copy their properties from vanilla oak
 * blocks; logs and wood can be stripped into their stripped counterparts.
 */
public final class CinderwoodBlocks {
    /**
     * The charred, ember and watching logs all strip into STRIPPED_LOG in initialize(). Being
     * rotated pillars, they keep the axis they were placed along.
     */
    public static final Block CHARRED_LOG = register("charred_oak_log", RotatedPillarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG));
    public static final Block STRIPPED_LOG = register("stripped_charred_oak_log", RotatedPillarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_OAK_LOG));
    public static final Block EMBER_LOG = register("ember_oak_log", RotatedPillarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG));
    /**
     * PLANKS must stay declared above STAIRS. Static fields run in textual order, and the stairs
     * factory calls PLANKS.defaultBlockState(), which would hit a still-null field if the order
     * were swapped.
     */
    public static final Block PLANKS = register("charred_oak_planks", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS));
    /**
     * WOOD strips into STRIPPED_WOOD, not into the stripped log, so the two pairs stay separate.
     */
    public static final Block WOOD = register("corrupted_oak_wood", RotatedPillarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_WOOD));
    public static final Block STRIPPED_WOOD = register("stripped_corrupted_oak_wood", RotatedPillarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_OAK_WOOD));

    // Finished-wood set, all copied from oak so vanilla sound/break behaviour
    // carries over.
    public static final Block STAIRS = register("corrupted_oak_stairs",
            p -> new StairBlock(PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_STAIRS));
    public static final Block SLAB = register("corrupted_oak_slab", SlabBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SLAB));
    public static final Block FENCE = register("corrupted_oak_fence", FenceBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_FENCE));
    /**
     * The gate, door, trapdoor, button and pressure plate take oak's WoodType or BlockSetType,
     * which supplies their sounds and oak's rules for opening and activation.
     */
    public static final Block FENCE_GATE = register("corrupted_oak_fence_gate",
            p -> new FenceGateBlock(WoodType.OAK, p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_FENCE_GATE));
    public static final Block DOOR = register("corrupted_oak_door",
            p -> new DoorBlock(BlockSetType.OAK, p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_DOOR));
    public static final Block TRAPDOOR = register("corrupted_oak_trapdoor",
            p -> new TrapDoorBlock(BlockSetType.OAK, p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_TRAPDOOR));
    /**
     * 30 is the number of ticks the button stays pressed, which is 1.5 seconds at 20 ticks per
     * second.
     */
    public static final Block BUTTON = register("corrupted_oak_button",
            p -> new ButtonBlock(BlockSetType.OAK, 30, p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_BUTTON));
    public static final Block PRESSURE_PLATE = register("corrupted_oak_pressure_plate",
            p -> new PressurePlateBlock(BlockSetType.OAK, p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PRESSURE_PLATE));
    /**
     * The leaves are given a sound player with no ambient sound, so they stay silent while idle.
     */
    public static final Block LEAVES = register("corrupted_oak_leaves",
            p -> new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p),
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES));

    // Decorative plants and soil.
    public static final Block WITHERED_GRASS = register("withered_grass", CorruptedPlantBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.SHORT_GRASS));
    public static final Block CORRUPTED_FERN = register("corrupted_fern", CorruptedPlantBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.FERN));
    public static final Block ASH_SOIL = register("ash_soil", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT));

    /** Corruption quicksand. Corrupted creatures can walk on its surface;
     *  everything else sinks in and is slowed. */
    public static final Block MIRE = register("corruption_mire", CorruptionMireBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).dynamicShape().noOcclusion()
                    .sound(SoundType.POWDER_SNOW).strength(100f).noLootTable()
                    .lightLevel(s -> 2));

    public static final Block CORRUPTED_DIRT = register("corrupted_dirt", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT));
    public static final Block CORRUPTED_GRASS = register("corrupted_grass", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK));
    public static final Block CORRUPTED_STONE = register("corrupted_stone", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.STONE));
    public static final Block CORRUPTED_COBBLESTONE = register("corrupted_cobblestone", Block::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE));

    public static final Block WATCHING_LOG = register("watching_oak_log", WatchingOakBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG));

    /**
     * noOcclusion on top of the cobblestone copy keeps the altar from hiding the faces of
     * neighbouring blocks.
     */
    public static final Block DEAD_ALTAR = register("dead_ritual_altar", DeadRitualAltarBlock::new,
            BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE).noOcclusion());

    /**
     * Builds a block from the given properties and registers both the block and its item under the
     * mod id for the given name. setId is applied before factory.apply, so the block is
     * constructed from properties that already carry their registry key. The item gets its own key
     * in the item registry but reuses the same identifier, and useBlockDescriptionPrefix makes it
     * take its name from the block.
     */
    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties settings) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ValdenoMod.id(name));
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
                factory.apply(settings.setId(key)));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, key.identifier());
        BlockItem item = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties().setId(itemKey)
                        .useBlockDescriptionPrefix()));
        // Records the block-to-item link in Item.BY_BLOCK, so that block.asItem() returns this
        // item. CorruptionMireBlock depends on this when it compares stacks against
        // CHARRED_LOG.asItem().
        item.registerBlocks(Item.BY_BLOCK, item);
        return block;
    }

    public static void initialize() {
        // One provider built from STRIPPED_LOG is shared by all three logs, so each of them strips
        // into the same block.
        CopyPropertiesProvider stripped = new CopyPropertiesProvider(STRIPPED_LOG);
        BlockTransformerHelper.registerStripping(new Block[]{CHARRED_LOG, EMBER_LOG, WATCHING_LOG}, stripped);
        BlockTransformerHelper.registerStripping(new Block[]{WOOD},
                new CopyPropertiesProvider(STRIPPED_WOOD));

        // The fluid setup is chained onto this call, so this one method prepares both the blocks
        // and the fluids.
        CorruptionFluids.initialize();
    }

    /**
     * Returns an immutable list of 19 of the 25 blocks. The charred, stripped and ember logs, the
     * planks, the ash soil and the mire are not in it.
     */
    public static List<Block> additions() {
        return List.of(CORRUPTED_DIRT, CORRUPTED_GRASS, CORRUPTED_STONE,
                CORRUPTED_COBBLESTONE, WATCHING_LOG, DEAD_ALTAR, WOOD, STRIPPED_WOOD,
                STAIRS, SLAB, FENCE, FENCE_GATE, DOOR, TRAPDOOR, BUTTON,
                PRESSURE_PLATE, LEAVES, WITHERED_GRASS, CORRUPTED_FERN);
    }

    private CinderwoodBlocks() {}
}
