// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A player: inventory (whose selected hotbar slot, armour and off-hand slots are the equipment),
 * abilities, hunger, item cooldowns and the open menu. What the player is shown (system chat and
 * the text above the hotbar) is kept in order, for tests to read.
 */
public abstract class Player extends LivingEntity {
    static {
        DefaultAttributes.register(EntityTypes.PLAYER, createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .build());
    }

    private final String name;
    private final Inventory inventory = new Inventory(this);
    protected final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();
    // The attribute modifiers each worn or held stack applies, as last applied.
    private final Map<EquipmentSlot, ItemAttributeModifiers> appliedModifiers = new EnumMap<>(EquipmentSlot.class);

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        // Offline-mode players are known by a UUID made from their name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** Invulnerable players (creative, spectator) take only damage that bypasses invulnerability. */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Creative players use up nothing. */
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Whether the player may change the block at pos (false in adventure and spectator mode). */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            inventory.setEquipment(slot, stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack in front of the player as an item entity; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        level().addFreshEntity(entity);
        return entity;
    }

    // ---- what the player reads ----

    /** A system message in the chat. */
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** A message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Shows the message to the player: in the chat, or above the hotbar (overlay). */
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? overlayMessages : systemMessages).add(message);
    }

    /** Every chat message shown so far, oldest first (for tests). */
    public List<Component> systemMessages() {
        return Collections.unmodifiableList(systemMessages);
    }

    /** Every message shown above the hotbar so far, oldest first (for tests). */
    public List<Component> overlayMessages() {
        return Collections.unmodifiableList(overlayMessages);
    }

    // ---- menus and interaction ----

    /** Opens the provider's menu; only a server player has menus opened, so this one opens none. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Opens the stack's screen (a book's pages); only a server player is shown one. */
    public void openItemGui(ItemStack stack, InteractionHand hand) {
    }

    /** Closes the open menu; the player's own inventory menu is open again. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** A right click on an entity with the hand's item. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        return entity.interact(this, hand);
    }

    /**
     * A melee hit with the main-hand item: the attack damage attribute (with the held weapon's
     * modifiers); a landed hit on a living target lets the weapon act on it and wear down.
     */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel level) || target == this) return;
        updateEquipmentModifiers();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        if (target.hurtServer(level, damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            weapon.hurtEnemy(living, this);
            weapon.postHurtEnemy(living, this);
        }
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        cooldowns.tick();
        if (level() instanceof ServerLevel) inventory.tick();
        updateEquipmentModifiers();
        setPose(isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING);
    }

    /** Moves the attribute modifiers of stacks no longer worn or held off, and those of the current ones on. */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemAttributeModifiers current = getItemBySlot(slot).getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            ItemAttributeModifiers previous = appliedModifiers.getOrDefault(slot, ItemAttributeModifiers.EMPTY);
            if (current.equals(previous)) continue;
            previous.forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            current.forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addTransientModifier(modifier);
            });
            appliedModifiers.put(slot, current);
        }
    }
}
