// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered under minecraft: ids when this class loads. */
public final class Blocks {
    /**
     * The game makes air an AirBlock; here it is a plain Block with only these properties.
     */
    public static final Block AIR = register("air", Block::new,
            BlockBehaviour.Properties.of().air().noCollision().replaceable().noLootTable());

    // Stone and its kin.
    public static final Block STONE = register("stone", Block::new, stone(1.5F, 6.0F));
    public static final Block GRANITE = register("granite", Block::new, stone(1.5F, 6.0F));
    public static final Block DIORITE = register("diorite", Block::new, stone(1.5F, 6.0F));
    public static final Block ANDESITE = register("andesite", Block::new, stone(1.5F, 6.0F));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, stone(2.0F, 6.0F));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, stone(2.0F, 6.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, stone(1.5F, 6.0F));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, stone(1.5F, 6.0F));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Block::new, stone(1.5F, 6.0F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, stone(5.0F, 6.0F));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new,
            stone(0.5F, 0.5F).lightLevel(state -> 3));

    public static final Block SANDSTONE = register("sandstone", Block::new, stone(0.8F, 0.8F));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", Block::new, stone(0.8F, 0.8F));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, stone(0.8F, 0.8F));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, stone(2.0F, 6.0F));
    public static final Block CUT_SANDSTONE_SLAB = register("cut_sandstone_slab", SlabBlock::new, stone(2.0F, 6.0F));
    public static final Block PRISMARINE = register("prismarine", Block::new, stone(1.5F, 6.0F));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", Block::new, stone(1.5F, 6.0F));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", Block::new, stone(1.5F, 6.0F));

    // Soils.
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, soil(0.6F));
    public static final Block DIRT = register("dirt", Block::new, soil(0.5F));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, soil(0.5F));
    public static final Block PODZOL = register("podzol", Block::new, soil(0.5F));
    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new, soil(0.5F));
    public static final Block MYCELIUM = register("mycelium", Block::new, soil(0.6F));
    public static final Block CLAY = register("clay", Block::new, soil(0.6F));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, soil(0.65F));
    public static final Block FARMLAND = register("farmland", FarmBlock::new, soil(0.6F).randomTicks());
    public static final Block MUD = register("mud", Block::new, soil(0.5F));
    public static final Block PACKED_MUD = register("packed_mud", Block::new, stone(1.0F, 3.0F));
    public static final Block MUD_BRICKS = register("mud_bricks", Block::new, stone(1.5F, 3.0F));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", RotatedPillarBlock::new, soil(0.7F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, soil(0.1F));
    public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new, soil(0.1F));

    // Wood.
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block OAK_WOOD = register("oak_wood", RotatedPillarBlock::new, wood(2.0F));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood", RotatedPillarBlock::new, wood(2.0F));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", RotatedPillarBlock::new, wood(2.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block OAK_STAIRS = register("oak_stairs",
            properties -> new StairBlock(OAK_PLANKS.defaultBlockState(), properties),
            BlockBehaviour.Properties.ofFullCopy(OAK_PLANKS));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block JUNGLE_SLAB = register("jungle_slab", SlabBlock::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block MANGROVE_SLAB = register("mangrove_slab", SlabBlock::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, wood(2.0F).strength(2.0F, 3.0F));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate",
            properties -> new FenceGateBlock(WoodType.OAK, properties), wood(2.0F).strength(2.0F, 3.0F));
    public static final Block OAK_DOOR = register("oak_door",
            properties -> new DoorBlock(BlockSetType.OAK, properties), wood(3.0F).noOcclusion());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor",
            properties -> new TrapDoorBlock(BlockSetType.OAK, properties), wood(3.0F).noOcclusion());
    public static final Block OAK_BUTTON = register("oak_button",
            properties -> new ButtonBlock(BlockSetType.OAK, 30, properties), wood(0.5F).noCollision());
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate",
            properties -> new PressurePlateBlock(BlockSetType.OAK, properties), wood(0.5F).noCollision());
    public static final Block OAK_LEAVES = register("oak_leaves", Blocks::leaves, leaves());
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", Blocks::leaves, leaves());
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", Blocks::leaves, leaves());
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, wood(2.5F));
    public static final Block CHEST = register("chest", ChestBlock::new, wood(2.5F).noOcclusion());
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, wood(2.5F).noOcclusion());
    public static final Block BARREL = register("barrel", BarrelBlock::new, wood(2.5F));

    // Plants.
    public static final Block SHORT_GRASS = register("short_grass", Block::new, plant().replaceable());
    public static final Block FERN = register("fern", Block::new, plant().replaceable());
    public static final Block TALL_GRASS = register("tall_grass", Block::new, plant().replaceable());
    public static final Block POPPY = register("poppy", Block::new, plant());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", Block::new, plant().lightLevel(state -> 1));
    public static final Block LILY_PAD = register("lily_pad", WaterlilyBlock::new,
            BlockBehaviour.Properties.of().instabreak().noOcclusion());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", SweetBerryBushBlock::new,
            plant().randomTicks());
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block CARROTS = register("carrots", CropBlock::new, plant().randomTicks());
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant().randomTicks());
    public static final Block BEETROOTS = register("beetroots", BeetrootBlock::new, plant().randomTicks());
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", Block::new, soil(1.0F));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", Block::new,
            soil(1.0F).lightLevel(state -> 15));

    // Fire, light and pots.
    public static final Block FIRE = register("fire", Block::new, fire(15));
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, fire(10));
    public static final Block CAMPFIRE = register("campfire",
            properties -> new CampfireBlock(true, 1, properties), campfire(15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire",
            properties -> new CampfireBlock(false, 2, properties), campfire(10));
    public static final Block LANTERN = register("lantern", Block::new,
            stone(3.5F, 3.5F).noOcclusion().lightLevel(state -> 15));
    public static final Block FLOWER_POT = register("flower_pot", Block::new,
            BlockBehaviour.Properties.of().instabreak().noOcclusion());
    public static final Block DECORATED_POT = register("decorated_pot", Block::new,
            BlockBehaviour.Properties.of().instabreak().noOcclusion());

    // Fluids.
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties),
            BlockBehaviour.Properties.of().noCollision().replaceable().strength(100.0F).noLootTable());

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /**
     * stone() never sets requiresCorrectToolForDrops, which the game sets on nearly every block
     * built from it here (stone, bricks, sandstone, prismarine, iron, lantern), so in the game
     * bare hands get no drop from them.
     */
    private static BlockBehaviour.Properties stone(float destroyTime, float explosionResistance) {
        return BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance);
    }

    private static BlockBehaviour.Properties soil(float strength) {
        return BlockBehaviour.Properties.of().strength(strength);
    }

    private static BlockBehaviour.Properties wood(float strength) {
        return BlockBehaviour.Properties.of().strength(strength);
    }

    private static BlockBehaviour.Properties leaves() {
        // The game also marks leaves as randomly ticking, which is how unattached leaves decay;
        // this stub leaves that out.
        return BlockBehaviour.Properties.of().strength(0.2F).noOcclusion();
    }

    private static Block leaves(BlockBehaviour.Properties properties) {
        return new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), properties);
    }

    private static BlockBehaviour.Properties plant() {
        return BlockBehaviour.Properties.of().noCollision().instabreak();
    }

    private static BlockBehaviour.Properties fire(int light) {
        return BlockBehaviour.Properties.of().noCollision().replaceable().instabreak().noLootTable()
                .lightLevel(state -> light);
    }

    private static BlockBehaviour.Properties campfire(int light) {
        return BlockBehaviour.Properties.of().strength(2.0F).noOcclusion().lightLevel(litBlockEmission(light));
    }

    private static ToIntFunction<BlockState> litBlockEmission(int light) {
        return state -> state.getValue(BlockStateProperties.LIT) ? light : 0;
    }
}
