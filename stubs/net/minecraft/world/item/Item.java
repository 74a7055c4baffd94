// Stand-in for Minecraft's net.minecraft.world.item.Item, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    /** Block to item form; filled by BlockItem.registerBlocks, read by Block.asItem(). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceKey<Item> id;
    private final String descriptionId;
    final int maxStackSize;
    final int maxDamage;
    // The components every new stack of this item starts with.
    final Map<DataComponentType<?>, Object> components;
    // Durability a stack loses per hit it lands (swords 1, other tools 2); 0 for non-weapons.
    final int damagePerAttack;
    final EquipmentSlot equipSlot;
    final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.descriptionId = properties.descriptionPrefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath();
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.components = new LinkedHashMap<>(properties.components);
        this.damagePerAttack = properties.damagePerAttack;
        this.equipSlot = properties.armorType == null ? null : properties.armorType.getSlot();
        this.spawnEggType = properties.spawnEggType;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    /**
     * Right click in the air. Armour is put on, as the game's equippable items are: what was worn
     * comes back to the hand (or the inventory when more of the stack is left).
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (equipSlot == null) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(equipSlot);
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(equipSlot, stack.copyWithCount(1));
        stack.consume(1, player);
        if (!worn.isEmpty()) {
            if (stack.isEmpty()) {
                player.setItemInHand(hand, worn);
            } else if (!player.getInventory().add(worn)) {
                player.drop(worn, false);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Right click on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Each server tick while the stack is in an entity's inventory; slot is null outside hands and armour. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    /** After the holder's attack landed on target. */
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** After hurtEnemy: weapons and tools wear down. */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (damagePerAttack > 0) {
            stack.hurtAndBreak(damagePerAttack, attacker, EquipmentSlot.MAINHAND);
        }
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** What tooltips may look up; the stand-in offers no registries through it. */
    public interface TooltipContext {
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private String descriptionPrefix = "item";
        private int maxStackSize = 64;
        private int maxDamage;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private int damagePerAttack;
        private ArmorType armorType;
        private EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** The name key becomes block.<namespace>.<path> instead of item.<namespace>.<path>. */
        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** A damageable item never stacks. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        /**
         * Durability and enchantability from the material; in the main hand the weapon adds its
         * damage plus the material's bonus to the holder's attack damage. The attack speed is kept
         * by no attribute here.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, 1);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, 2);
        }

        private Properties tool(ToolMaterial material, float attackDamage, int damagePerAttack) {
            durability(material.durability());
            component(DataComponents.ENCHANTABLE, new Enchantable(material.enchantmentValue()));
            component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(
                    Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlot.MAINHAND))));
            this.damagePerAttack = damagePerAttack;
            return this;
        }

        /**
         * Durability is the material's base times the piece's factor (boots 13, chestplate 16...);
         * worn, the piece gives its armour points, toughness and knockback resistance.
         */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            component(DataComponents.ENCHANTABLE, new Enchantable(material.enchantmentValue()));
            Identifier id = Identifier.withDefaultNamespace("armor." + type.name().toLowerCase(Locale.ROOT));
            List<ItemAttributeModifiers.Entry> modifiers = new ArrayList<>();
            modifiers.add(new ItemAttributeModifiers.Entry(Attributes.ARMOR,
                    new AttributeModifier(id, material.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), type.getSlot()));
            modifiers.add(new ItemAttributeModifiers.Entry(Attributes.ARMOR_TOUGHNESS,
                    new AttributeModifier(id, material.toughness(), AttributeModifier.Operation.ADD_VALUE), type.getSlot()));
            if (material.knockbackResistance() > 0.0F) {
                modifiers.add(new ItemAttributeModifiers.Entry(Attributes.KNOCKBACK_RESISTANCE,
                        new AttributeModifier(id, material.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), type.getSlot()));
            }
            component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(modifiers));
            this.armorType = type;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return this;
        }
    }
}
