/*
 * Registers the mod's items in the game item registry and builds one creative tab from them, along
 * with blocks and items held in other classes. Registration is a side effect of static field
 * initialization: the first use of the class, normally initialize(), runs the field initializers
 * in source order. Each initializer calls a small factory that builds a resource key under the mod
 * namespace and registers a configured item. Spawn eggs are also recorded in an ordered name map
 * that both the tab and spawnEggs() read. The tab's contents are assembled in a lambda that checks
 * the encounters config to hide boss content.
 */
package com.valdeno.item;

import com.valdeno.ValdenoMod;
import com.valdeno.automata.AutomatonContent;
import com.valdeno.automata.AutomatonModules;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.NatureBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.entity.tocon.RootGuardianRegistration;
import com.valdeno.entity.tocon.ToconRegistration;
import com.valdeno.entity.wind.WindRegistration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;

/** Registers this mod's items. */
public final class ValdenoItems {
    private ValdenoItems() {
    }

    /**
     * True for the vanilla resin clump, which FOREST_RESIN points to, and for the mod's own item
     * registered under forest_resin, so resin checks accept stacks of either.
     */
    public static boolean isForestResin(ItemStack stack) {
        return stack.is(FOREST_RESIN) || stack.is(LEGACY_FOREST_RESIN);
    }

    /**
     * Uses LivingLichenItem for its behaviour; apart from the id it keeps default properties, so
     * it stacks to the default 64.
     */
    private static Item lichen(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("living_lichen"));
        return Registry.register(BuiltInRegistries.ITEM,key,new LivingLichenItem(new Item.Properties().setId(key)));
    }

    /**
     * Plain Item with default properties, used for the forest_resin and burrow_deer_antler ids.
     * The key goes to setId before the item is constructed because the item reads its id from its
     * properties.
     */
    private static Item material(String name){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM,key,new Item(new Item.Properties().setId(key)));
    }

    /**
     * Single-stack epic items; the given name is used unchanged as the registry path.
     */
    private static Item visage(String name){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM,key,new Item(new Item.Properties().setId(key).stacksTo(1).rarity(Rarity.EPIC)));
    }

    private static Item sanctuaryMap(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("sanctuary_map"));
        return Registry.register(BuiltInRegistries.ITEM,key,new SanctuaryWayfinderItem(new Item.Properties().setId(key).stacksTo(16).rarity(Rarity.RARE)));
    }

    /**
     * The three boss reward helpers here all cap stacks at 16 with epic rarity and differ only in
     * item class and id; the tab lists their items only when bosses are enabled.
     */
    private static Item primordialHeart(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("primordial_jade_heart"));
        return Registry.register(BuiltInRegistries.ITEM,key,new PrimordialHeartItem(new Item.Properties().setId(key).stacksTo(16).rarity(Rarity.EPIC)));
    }

    private static Item tideHeart(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("tide_jade_heart"));
        return Registry.register(BuiltInRegistries.ITEM,key,new TideHeartItem(new Item.Properties().setId(key).stacksTo(16).rarity(Rarity.EPIC)));
    }

    private static Item windCore() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ValdenoMod.id("wind_core"));
        return Registry.register(BuiltInRegistries.ITEM, key, new WindCoreItem(new Item.Properties().setId(key).stacksTo(16).rarity(Rarity.EPIC)));
    }

    /**
     * stacksTo(64) matches the default stack size, so only the rarity and item class differ from a
     * plain material.
     */
    private static Item mossyPlate(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("mossy_plate"));
        return Registry.register(BuiltInRegistries.ITEM,key,new MossyPlateItem(new Item.Properties().setId(key).stacksTo(64).rarity(Rarity.UNCOMMON)));
    }

    /**
     * sword() applies netherite tool stats with base attack damage 4 plus the material bonus, and
     * an attack speed modifier of -2.4, which on the player's base of 4 gives 1.6 swings per
     * second. durability(1561) and the Enchantable component come after it in the chain, so they
     * replace the values the material had set.
     */
    private static Item glaive(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("primordial_glaive"));
        return Registry.register(BuiltInRegistries.ITEM,key,new PrimordialGlaiveItem(new Item.Properties().setId(key).sword(ToolMaterial.NETHERITE,4.0F,-2.4F).durability(1561).rarity(Rarity.EPIC).component(DataComponents.ENCHANTABLE,new Enchantable(22))));
    }

    /**
     * Same pattern on diamond: -2.1 leaves 1.9 swings per second, and 850 replaces the material's
     * durability.
     */
    private static Item harpoon(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("tide_harpoon"));
        return Registry.register(BuiltInRegistries.ITEM,key,new TideHarpoonItem(new Item.Properties().setId(key).sword(ToolMaterial.DIAMOND,4.0F,-2.1F).durability(850).rarity(Rarity.EPIC).component(DataComponents.ENCHANTABLE,new Enchantable(20))));
    }

    /**
     * humanoidArmor applies TEMPEST_ARMOR's defense, toughness and knockback resistance for the
     * boots slot; the later durability(520) replaces the value derived from the material's base of
     * 37. TEMPEST_ARMOR is already set when this runs because its field is declared above
     * TEMPEST_BOOTS.
     */
    private static Item tempestBoots(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("tempest_boots"));
        return Registry.register(BuiltInRegistries.ITEM,key,new TempestBootsItem(new Item.Properties().setId(key).humanoidArmor(TEMPEST_ARMOR,ArmorType.BOOTS).durability(520).rarity(Rarity.EPIC).component(DataComponents.ENCHANTABLE,new Enchantable(20))));
    }

    /**
     * Chestplate slot from MOSSY_ARMOR; 640 replaces the durability derived from its base of 35,
     * and MOSSY_ARMOR is declared above MOSSY_CUIRASS so it is set in time.
     */
    private static Item mossyCuirass(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("mossy_cuirass"));
        return Registry.register(BuiltInRegistries.ITEM,key,new MossyCuirassItem(new Item.Properties().setId(key).humanoidArmor(MOSSY_ARMOR,ArmorType.CHESTPLATE).durability(640).rarity(Rarity.RARE).component(DataComponents.ENCHANTABLE,new Enchantable(18))));
    }

    /**
     * Hoe stats on diamond; the -2.0 speed modifier leaves 2 uses per second, and 600 replaces the
     * material's durability.
     */
    private static Item botanicalMattock(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("botanical_mattock"));
        return Registry.register(BuiltInRegistries.ITEM,key,new BotanicalMattockItem(new Item.Properties().setId(key).hoe(ToolMaterial.DIAMOND,2.0F,-2.0F).durability(600).rarity(Rarity.UNCOMMON).component(DataComponents.ENCHANTABLE,new Enchantable(15))));
    }

    /**
     * The book content is built once here and becomes the default component, so every new
     * single-item stack of the journal carries the same pages.
     */
    private static Item naturalistJournal(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("naturalist_journal"));
        return Registry.register(BuiltInRegistries.ITEM,key,new NaturalistJournalItem(new Item.Properties().setId(key).stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.WRITTEN_BOOK_CONTENT,NaturalistJournalItem.createJournalContent())));
    }

    /**
     * The item stores only the song key; playback looks the song up in the jukebox song registry
     * under the mod's primeval_grove id, so that entry has to exist as data.
     */
    private static Item musicDisc(){
        ResourceKey<Item>key=ResourceKey.create(Registries.ITEM,ValdenoMod.id("music_disc_primeval_grove"));
        ResourceKey<JukeboxSong>songKey=ResourceKey.create(Registries.JUKEBOX_SONG,ValdenoMod.id("primeval_grove"));
        return Registry.register(BuiltInRegistries.ITEM,key,new Item(new Item.Properties().setId(key).stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(songKey)));
    }

    /**
     * The registry id appends _spawn_egg to the entity name, e.g. tocon becomes tocon_spawn_egg.
     * The egg is recorded in EGGS under the bare name, which is what the boss filter in the tab
     * matches. EGGS has to be created before the first call, which the field order below ensures.
     */
    private static SpawnEggItem egg(String entity, EntityType<?> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ValdenoMod.id(entity + "_spawn_egg"));
        SpawnEggItem item = Registry.register(BuiltInRegistries.ITEM, key, new SpawnEggItem(new Item.Properties().setId(key).spawnEgg(type)));
        EGGS.put(entity, item);
        return item;
    }

    /**
     * Read-only view over EGGS in insertion order; it is a view, not a copy, so eggs added later
     * still show up in it.
     */
    public static Map<String, SpawnEggItem> spawnEggs() {
        return Collections.unmodifiableMap(EGGS);
    }

    /**
     * The first call forces class initialization, which registers every item field below before
     * the tab is registered under VALDENO_TAB_KEY. The icon supplier reads TOCON_BASE_SPAWN_EGG
     * only when the icon is needed.
     */
    public static void initialize() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, VALDENO_TAB_KEY, FabricCreativeModeTab.builder()
                .title(Component.translatable("itemGroup.valdeno.valdeno"))
                .icon(() -> new ItemStack(TOCON_BASE_SPAWN_EGG))
                .displayItems((context, entries) -> {
                    // Entries appear in the tab in the order they are accepted: blocks first, then
                    // materials and tools, then eggs, and last the boss items.
                    entries.accept(ValdenoBlocks.JADE_SUN_LANTERN);
                    entries.accept(ValdenoBlocks.ROOT_BRAZIER);
                    entries.accept(AutomatonContent.STATION);
                    entries.accept(AutomatonModules.GARDENER);
                    entries.accept(AutomatonModules.CARRIER);
                    entries.accept(AutomatonModules.SENTINEL);
                    entries.accept(AutomatonModules.FORAGER);
                    entries.accept(AutomatonModules.AUTONOMOUS);
                    entries.accept(AutomatonModules.TABLET);
                    entries.accept(RestorationBlocks.RESIN_LANTERN);
                    entries.accept(RestorationBlocks.RESTORED_ALTAR);
                    entries.accept(CinderwoodBlocks.DEAD_ALTAR);
                    // The cinderwood block set is accepted one by one from a fixed list, which
                    // keeps the listed order.
                    for (Block block : List.of(CinderwoodBlocks.CHARRED_LOG, CinderwoodBlocks.WOOD, CinderwoodBlocks.STRIPPED_LOG, CinderwoodBlocks.STRIPPED_WOOD, CinderwoodBlocks.EMBER_LOG, CinderwoodBlocks.WATCHING_LOG, CinderwoodBlocks.PLANKS, CinderwoodBlocks.STAIRS, CinderwoodBlocks.SLAB, CinderwoodBlocks.FENCE, CinderwoodBlocks.FENCE_GATE, CinderwoodBlocks.DOOR, CinderwoodBlocks.TRAPDOOR, CinderwoodBlocks.PRESSURE_PLATE, CinderwoodBlocks.BUTTON, CinderwoodBlocks.CORRUPTED_GRASS, CinderwoodBlocks.CORRUPTED_DIRT, CinderwoodBlocks.ASH_SOIL, CinderwoodBlocks.CORRUPTED_STONE, CinderwoodBlocks.CORRUPTED_COBBLESTONE, CinderwoodBlocks.LEAVES, CinderwoodBlocks.WITHERED_GRASS, CinderwoodBlocks.CORRUPTED_FERN)) {
                        entries.accept(block);
                    }
                    entries.accept(FOREST_RESIN);
                    entries.accept(LIVING_LICHEN);
                    entries.accept(MOSSY_PLATE);
                    entries.accept(BURROW_DEER_ANTLER);
                    entries.accept(NATURALIST_JOURNAL);
                    entries.accept(SANCTUARY_MAP);
                    entries.accept(BOTANICAL_MATTOCK);
                    entries.accept(MOSSY_CUIRASS);
                    entries.accept(ValdenoBlocks.LANTERN_SNAIL_POT);
                    entries.accept(NatureBlocks.LICHEN_PAVING);
                    entries.accept(NatureBlocks.GUARDIAN_MARKER);
                    entries.accept(NatureBlocks.JADE_FERN);
                    entries.accept(NatureBlocks.SUN_ORCHID);
                    entries.accept(NatureBlocks.VENOM_BLOOM);
                    entries.accept(NatureBlocks.BRAMBLE_SNARE);
                    entries.accept(NatureBlocks.CINDER_BLISTER_BULB);
                    entries.accept(ValdenoBlocks.SANCTUARY_FOUNDATION);
                    entries.accept(ValdenoBlocks.GROVE_FOUNDATION);
                    entries.accept(ValdenoBlocks.CORRUPTED_GROVE_FOUNDATION);
                    entries.accept(CinderwoodItems.CHARRED_RESIN);
                    entries.accept(CinderwoodItems.CHARRED_HEART);
                    entries.accept(CinderwoodItems.MIRE_BUCKET);
                    entries.accept(MUSIC_DISC_PRIMEVAL_GROVE);
                    // Eggs come out in the order egg() was called, so the two ecosystem eggs
                    // declared last also come last. With bosses disabled, the three bastion eggs
                    // are skipped by name; root_guardian, for example, still passes because it
                    // matches none of them.
                    EGGS.forEach((name, egg) -> {
                        if (ConfigManager.get().encounters.bossesEnabled
                                || (!name.equals("primordial_bastion") && !name.equals("tide_bastion") && !name.equals("wind_bastion"))) {
                            entries.accept(egg);
                        }
                    });
                    // The config is read again each time this lambda runs, not once at
                    // registration. With bosses enabled, the tab gets all 13 eggs plus these six
                    // reward items.
                    if (ConfigManager.get().encounters.bossesEnabled) {
                        entries.accept(BASTION_JADE_HEART);
                        entries.accept(TIDE_JADE_HEART);
                        entries.accept(WIND_CORE);
                        entries.accept(PRIMORDIAL_GLAIVE);
                        entries.accept(TIDE_HARPOON);
                        entries.accept(TEMPEST_BOOTS);
                    }
                })
                .build());
    }


    /**
     * Arguments in order: base durability, defense values copied from diamond, enchantability,
     * equip sound, toughness 2.5, knockback resistance 0.05, diamond's repair ingredient, and the
     * tempest equipment asset id used for the worn model.
     */
    private static final ArmorMaterial TEMPEST_ARMOR = new ArmorMaterial(37, ArmorMaterials.DIAMOND.defense(),
            20, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.5F, 0.05F, ArmorMaterials.DIAMOND.repairIngredient(),
            ResourceKey.create(EquipmentAssets.ROOT_ID, ValdenoMod.id("tempest")));

    /**
     * Same layout with base durability 35, enchantability 18, the iron equip sound and knockback
     * resistance 0.15.
     */
    private static final ArmorMaterial MOSSY_ARMOR = new ArmorMaterial(35, ArmorMaterials.DIAMOND.defense(),
            18, SoundEvents.ARMOR_EQUIP_IRON, 2.5F, 0.15F, ArmorMaterials.DIAMOND.repairIngredient(),
            ResourceKey.create(EquipmentAssets.ROOT_ID, ValdenoMod.id("mossy")));

    /**
     * Must stay above every egg() call: static fields initialize in source order, and an egg()
     * call placed before this line would find the map null.
     */
    private static final Map<String, SpawnEggItem> EGGS = new LinkedHashMap<>();

    /**
     * The order of egg() calls sets the order of eggs in the tab; TOCON_BASE_SPAWN_EGG also serves
     * as the tab icon.
     */
    public static final SpawnEggItem TOCON_CORRUPTED_SPAWN_EGG = egg("tocon_corrupted", ToconRegistration.CORRUPTED);
    public static final SpawnEggItem TOCON_BASE_SPAWN_EGG = egg("tocon", ToconRegistration.BASE);

    public static final SpawnEggItem LANTERN_SNAIL_SPAWN_EGG = egg("lantern_snail", EcosystemRegistration.LANTERN_SNAIL);
    public static final SpawnEggItem RAINWALKER_SPAWN_EGG = egg("rainwalker", EcosystemRegistration.RAINWALKER);
    public static final SpawnEggItem BURROW_DEER_SPAWN_EGG = egg("burrow_deer", EcosystemRegistration.BURROW_DEER);

    public static final SpawnEggItem BASTION_SPAWN_EGG = egg("primordial_bastion", BastionRegistration.BASTION);

    /**
     * The hearts and the wind core are registered between the bastion eggs, but only egg() writes
     * to EGGS, so their placement does not change the egg order.
     */
    public static final Item BASTION_JADE_HEART = primordialHeart();

    public static final SpawnEggItem TIDE_SPAWN_EGG = egg("tide_bastion", TideRegistration.BASTION);

    public static final Item TIDE_JADE_HEART = tideHeart();

    public static final SpawnEggItem WIND_SPAWN_EGG = egg("wind_bastion", WindRegistration.BASTION);

    public static final Item WIND_CORE = windCore();

    public static final SpawnEggItem ROOT_GUARDIAN_SPAWN_EGG = egg("root_guardian", RootGuardianRegistration.GUARDIAN);
    public static final SpawnEggItem CINDER_TOCON_SPAWN_EGG = egg("cinder_tocon", CinderRegistration.TOCON);
    public static final SpawnEggItem CINDER_GUARDIAN_SPAWN_EGG = egg("cinder_guardian", CinderRegistration.GUARDIAN);

    /**
     * The mod's forest_resin item is registered but kept private. FOREST_RESIN only points to the
     * vanilla resin clump and registers nothing, and only FOREST_RESIN is listed in the tab.
     */
    private static final Item LEGACY_FOREST_RESIN = material("forest_resin");
    public static final Item FOREST_RESIN = Items.RESIN_CLUMP;

    public static final Item LIVING_LICHEN = lichen();

    public static final Item MOSSY_PLATE = mossyPlate();
    public static final Item BURROW_DEER_ANTLER = material("burrow_deer_antler");
    public static final Item PRIMORDIAL_GLAIVE = glaive();
    public static final Item TIDE_HARPOON = harpoon();
    public static final Item TEMPEST_BOOTS = tempestBoots();
    public static final Item MOSSY_CUIRASS = mossyCuirass();
    public static final Item BOTANICAL_MATTOCK = botanicalMattock();
    public static final Item NATURALIST_JOURNAL = naturalistJournal();
    public static final Item SANCTUARY_MAP = sanctuaryMap();
    /**
     * None of the four visage items is accepted into the creative tab.
     */
    public static final Item JADE_BOSS_VISAGE = visage("jade_boss_visage");
    public static final Item TIDE_BOSS_VISAGE = visage("tide_boss_visage");
    public static final Item WIND_BOSS_VISAGE = visage("wind_boss_visage");
    public static final Item CINDER_BOSS_VISAGE = visage("cinder_boss_visage");
    public static final Item MUSIC_DISC_PRIMEVAL_GROVE = musicDisc();

    /**
     * These are declared after the other items but still run before the tab is built, so these
     * eggs land at the end of EGGS.
     */
    public static final SpawnEggItem LICHEN_TORTOISE_EGG = egg("lichen_tortoise", EcosystemRegistration.LICHEN_TORTOISE);
    public static final SpawnEggItem STONEBACK_EGG = egg("stoneback", EcosystemRegistration.STONEBACK);

    /**
     * Declared last, yet already set when initialize() reads it, because the class is fully
     * initialized before any of its static methods runs.
     */
    private static final ResourceKey<CreativeModeTab> VALDENO_TAB_KEY = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ValdenoMod.id("valdeno"));
}
