// Stand-in for Minecraft's net.minecraft.world.item.Items, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The vanilla items the mod names, registered under minecraft: ids when this class loads. Items
 * whose block the stand-in's Blocks holds are block items of it; the others are plain items.
 */
public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);

    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item GRANITE = registerBlock(Blocks.GRANITE);
    public static final Item DIORITE = registerBlock(Blocks.DIORITE);
    public static final Item ANDESITE = registerBlock(Blocks.ANDESITE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item MOSSY_COBBLESTONE = registerBlock(Blocks.MOSSY_COBBLESTONE);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item MOSS_BLOCK = registerBlock(Blocks.MOSS_BLOCK);
    public static final Item MOSS_CARPET = registerBlock(Blocks.MOSS_CARPET);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item CARVED_PUMPKIN = registerBlock(Blocks.CARVED_PUMPKIN);
    public static final Item FLOWER_POT = registerBlock(Blocks.FLOWER_POT);

    /**
     * These are plain items, not block items as in Minecraft, so they get no Item.BY_BLOCK entry
     * and carry no block to place.
     */
    public static final Item OAK_SAPLING = registerItem("oak_sapling");
    public static final Item SPRUCE_SAPLING = registerItem("spruce_sapling");
    public static final Item BIRCH_SAPLING = registerItem("birch_sapling");
    public static final Item CHERRY_SAPLING = registerItem("cherry_sapling");
    public static final Item VINE = registerItem("vine");
    public static final Item TNT = registerItem("tnt");
    public static final Item BARRIER = registerItem("barrier");
    public static final Item HOPPER = registerItem("hopper");
    public static final Item CRAFTER = registerItem("crafter");
    public static final Item COMPARATOR = registerItem("comparator");
    public static final Item REDSTONE = registerItem("redstone");
    public static final Item REDSTONE_TORCH = registerItem("redstone_torch");
    public static final Item REDSTONE_BLOCK = registerItem("redstone_block");

    // Seeds and crops plant their crop block, so the crop block's item form is the seed.
    public static final Item WHEAT_SEEDS = registerBlock(Blocks.WHEAT, "wheat_seeds", new Item.Properties());
    public static final Item BEETROOT_SEEDS = registerBlock(Blocks.BEETROOTS, "beetroot_seeds", new Item.Properties());
    public static final Item CARROT = registerBlock(Blocks.CARROTS, "carrot", food(3, 0.6F));
    public static final Item POTATO = registerBlock(Blocks.POTATOES, "potato", food(1, 0.3F));
    public static final Item SWEET_BERRIES = registerBlock(Blocks.SWEET_BERRY_BUSH, "sweet_berries", food(2, 0.1F));
    public static final Item PUMPKIN_SEEDS = registerItem("pumpkin_seeds");
    public static final Item GLOW_BERRIES = registerItem("glow_berries", Item::new, food(2, 0.1F));
    public static final Item WHEAT = registerItem("wheat");
    public static final Item BEETROOT = registerItem("beetroot", Item::new, food(1, 0.6F));
    public static final Item GOLDEN_CARROT = registerItem("golden_carrot", Item::new, food(6, 1.2F));

    public static final Item STICK = registerItem("stick");
    public static final Item COAL = registerItem("coal");
    public static final Item CHARCOAL = registerItem("charcoal");
    public static final Item COPPER_INGOT = registerItem("copper_ingot");
    public static final Item AMETHYST_SHARD = registerItem("amethyst_shard");
    public static final Item HONEYCOMB = registerItem("honeycomb");
    public static final Item RESIN_CLUMP = registerItem("resin_clump");
    public static final Item PAPER = registerItem("paper");
    public static final Item BOOK = registerItem("book");
    public static final Item WRITABLE_BOOK = registerItem("writable_book", Item::new, new Item.Properties().stacksTo(1));
    public static final Item NAME_TAG = registerItem("name_tag");
    public static final Item COMPASS = registerItem("compass");
    public static final Item CLOCK = registerItem("clock");
    public static final Item MAP = registerItem("map");
    public static final Item BUCKET = registerItem("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item BONE_MEAL = registerItem("bone_meal", BoneMealItem::new, new Item.Properties());

    /**
     * Made as plain items with only a durability, unlike Minecraft, where swords, the hoe, shears,
     * shield, bow, crossbow, trident and mace have their own classes or tool and weapon settings;
     * the durabilities match the game's.
     */
    public static final Item WOODEN_SWORD = registerItem("wooden_sword", Item::new, new Item.Properties().durability(59));
    public static final Item STONE_SWORD = registerItem("stone_sword", Item::new, new Item.Properties().durability(131));
    public static final Item IRON_HOE = registerItem("iron_hoe", Item::new, new Item.Properties().durability(250));
    public static final Item SHEARS = registerItem("shears", Item::new, new Item.Properties().durability(238));
    public static final Item SHIELD = registerItem("shield", Item::new, new Item.Properties().durability(336));
    public static final Item BOW = registerItem("bow", Item::new, new Item.Properties().durability(384));
    public static final Item CROSSBOW = registerItem("crossbow", Item::new, new Item.Properties().durability(465));
    public static final Item TRIDENT = registerItem("trident", Item::new, new Item.Properties().durability(250).rarity(Rarity.RARE));
    public static final Item MACE = registerItem("mace", Item::new, new Item.Properties().durability(500).rarity(Rarity.EPIC));
    // Named by the client's revival animation, which shows a totem.
    public static final Item TOTEM_OF_UNDYING = registerItem("totem_of_undying", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    // Not named by the mod: the filled map that MapItem.create hands out.
    static final Item FILLED_MAP = registerItem("filled_map", MapItem::new, new Item.Properties());

    static {
        // Looked up by id only: the station menu's icons.
        for (String path : new String[] {"white_concrete", "orange_concrete", "magenta_concrete", "light_blue_concrete",
                "yellow_concrete", "lime_concrete", "green_concrete", "cyan_concrete", "blue_concrete", "purple_concrete",
                "red_concrete", "copper_block", "gray_stained_glass_pane", "light_blue_stained_glass_pane", "lime_dye",
                "red_dye", "blue_banner", "red_banner"}) {
            // All of these are plain items here, whereas in Minecraft the concrete, copper block,
            // panes and banners are block items and the dyes are dye items.
            registerItem(path);
        }
        // Looked up by id only: an axe (in the axes tag) that strips logs.
        registerItem("iron_axe", AxeItem::new, new Item.Properties().durability(250));
        // Looked up by id only: the netherite gear that NetheriteAdaptation counts by name.
        registerItem("netherite_sword", Item::new, new Item.Properties().durability(2031));
        // The armour is a plain item with only a durability, unlike Minecraft, where it is
        // equippable with armour points.
        registerItem("netherite_helmet", Item::new, new Item.Properties().durability(407));
        registerItem("netherite_chestplate", Item::new, new Item.Properties().durability(592));
        // Looked up by id only: worn armour that a boss's revival wears down.
        registerItem("iron_chestplate", Item::new, new Item.Properties().durability(240));
    }

    private Items() {
    }

    private static Item.Properties food(int nutrition, float saturationModifier) {
        // Saturation given is nutrition times the modifier times two, as the game computes it.
        return new Item.Properties().food(new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false));
    }

    private static Item registerItem(String path) {
        return registerItem(path, Item::new, new Item.Properties());
    }

    private static Item registerItem(String path, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** The block's item form, under the block's id. */
    private static Item registerBlock(Block block) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        BlockItem item = Registry.register(BuiltInRegistries.ITEM, key,
                new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix()));
        item.registerBlocks(Item.BY_BLOCK, item);
        return item;
    }

    /** An item with its own name that places the block (seeds, carrots...). */
    private static Item registerBlock(Block block, String path, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        BlockItem item = Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, properties.setId(key)));
        item.registerBlocks(Item.BY_BLOCK, item);
        return item;
    }
}
