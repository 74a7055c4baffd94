// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item, a count, the damage taken and the stack's components (starting from the item's own). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();
    /**
     * A non-empty stack as {id, count, components}: the damage, custom data and custom name it
     * carries. Other components come back from the item's defaults.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public Object encodeStart(ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty stack");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            out.put("count", stack.count);
            Map<String, Object> components = new LinkedHashMap<>();
            if (stack.damage > 0) components.put("minecraft:damage", stack.damage);
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null) components.put(DataComponents.CUSTOM_DATA.toString(), CustomData.CODEC.encodeStart(data));
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) components.put(DataComponents.CUSTOM_NAME.toString(), name.getString());
            if (!components.isEmpty()) out.put("components", components);
            return out;
        }

        @Override
        public ItemStack parse(Object data) {
            if (!(data instanceof Map<?, ?> map) || !(map.get("id") instanceof String id)) throw new IllegalStateException("Not a stack: " + data);
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            if (item == null || item == Items.AIR) throw new IllegalStateException("Unknown item: " + id);
            ItemStack stack = new ItemStack(item, map.containsKey("count") ? Codec.INT.parse(map.get("count")) : 1);
            if (map.get("components") instanceof Map<?, ?> components) {
                if (components.containsKey("minecraft:damage")) stack.setDamageValue(Codec.INT.parse(components.get("minecraft:damage")));
                Object custom = components.get(DataComponents.CUSTOM_DATA.toString());
                if (custom != null) stack.set(DataComponents.CUSTOM_DATA, CustomData.CODEC.parse(custom));
                if (components.get(DataComponents.CUSTOM_NAME.toString()) instanceof String text) {
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal(text));
                }
            }
            return stack;
        }
    };

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack() {
        this.item = null;
        this.components = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, 0, item.asItem().components);
    }

    private ItemStack(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up items, except for a player with infinite materials (creative). */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, damage, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        // Reads the item's own field, so a max stack size component set on the stack is ignored,
        // unlike Minecraft.
        return getItem().maxStackSize;
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    // --- durability ---

    public boolean isDamageableItem() {
        // An unbreakable component does not stop wear here, unlike Minecraft, where it makes the
        // stack undamageable.
        return !isEmpty() && item.maxDamage > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Damage is kept in a field of its own rather than in the damage component as in Minecraft,
     * though it is clamped to 0..max damage the same way.
     */
    public void setDamageValue(int damage) {
        if (this != EMPTY) this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getItem().maxDamage;
    }

    /**
     * Wears the stack down on the server; a creative player's items take no damage. When the damage
     * reaches the maximum, one item breaks off the stack.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Wear is taken as given: no Unbreaking roll, break sound or break callback as in
        // Minecraft.
        if (!(entity.level() instanceof ServerLevel) || !isDamageableItem()) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        if (amount <= 0) return;
        int newDamage = damage + amount;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            shrink(1);
        }
    }

    // --- use ---

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    /** Called by the holder's tick; only the server runs the item's hook. */
    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel serverLevel) {
            item.inventoryTick(this, serverLevel, entity, slot);
        }
    }

    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    // --- components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    // --- names ---

    /** The custom name if the stack has one, otherwise the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItemName();
    }

    private Component getItemName() {
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && Objects.equals(a.components, b.components);
    }
}
