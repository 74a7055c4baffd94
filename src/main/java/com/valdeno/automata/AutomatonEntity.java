/*
 * Runs an owner-bound mob that steps through a list of opcodes on the server and spends energy as
 * it goes. Players use held items on it to repair, wax, recharge, install modules, copy routines
 * to and from a tablet, toggle running, or take its single cargo stack. Each tick first plays
 * cosmetic effects and per-module passive effects. Then, every tenth tick, it evaluates the
 * current opcode, whose handler ends by calling complete() to advance the program counter and run
 * a pending two-times repeat. The five synced values and most of the private state are written to
 * save data and restored on load, with the step counters reset.
 */
package com.valdeno.automata;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.item.ValdenoItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Behavior comes from the stored program, not from AI goals. Only floating and looking at players
 * are registered as goals, and the opcode handlers send movement straight to the navigation.
 */
public final class AutomatonEntity extends PathfinderMob implements GeoEntity {
    /**
     * Holds the appearance packed as wood * 8 + copper * 2 + eyes, with wood 0 to 5, copper 0 to 3
     * and eyes 0 or 1, so values run from 0 to 47. setAppearance packs it and the weathering code
     * in tick unpacks it.
     */
    private static final EntityDataAccessor<Integer> LOOK = SynchedEntityData.defineId(AutomatonEntity.class, EntityDataSerializers.INT);
    /**
     * Energy stays between 0 and 2400 and starts at 600. Each program evaluation drains one unit,
     * and items, the station and the module 5 daylight charge refill it.
     */
    private static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData.defineId(AutomatonEntity.class, EntityDataSerializers.INT);
    /**
     * Every place in this class that stores the running flag stores true only while energy is
     * above zero.
     */
    private static final EntityDataAccessor<Boolean> RUNNING = SynchedEntityData.defineId(AutomatonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds 0 for no module or 1 to 5 for the roles named in moduleName. It selects the
     * attributes, the search radii and the passive effect in tickPassiveRoleUtility.
     */
    private static final EntityDataAccessor<Integer> MODULE = SynchedEntityData.defineId(AutomatonEntity.class, EntityDataSerializers.INT);
    /**
     * While this flag is true, rain and water never advance the copper stage packed in LOOK.
     */
    private static final EntityDataAccessor<Boolean> WAXED = SynchedEntityData.defineId(AutomatonEntity.class, EntityDataSerializers.BOOLEAN);

    public static final DataTicket<Integer> VISUAL_LOOK = DataTicket.create("valdeno:automaton_look", Integer.class);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.tocon.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.tocon.walk");
    /**
     * Filter names indexed 0 to 4 in the same order as the cases of accepts. Its length also
     * bounds nextStorageFilter and the clamp applied on load.
     */
    private static final String[] FILTER_NAMES = {"ANY", "WOOD", "STONE", "FOOD", "PLANTS"};

    /**
     * Holds the GeckoLib animation state for this entity and is handed out by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUID of the assigning player. While it is null, every interaction is refused and tick
     * returns before evaluating the program.
     */
    private UUID owner;
    private BlockPos station;
    private BlockPos chest;
    private BlockPos pointA;
    private BlockPos pointB;
    /**
     * The single carried stack, never null; ItemStack.EMPTY means no cargo. The server reports it
     * as the main-hand item.
     */
    private ItemStack cargo = ItemStack.EMPTY;
    private AutomatonProgram program = AutomatonProgram.empty();
    /**
     * Index of the next step to evaluate. It can briefly equal program.size(), and tick wraps it
     * back to 0 before reading a step.
     */
    private int pc;
    /**
     * Countdown for WAIT. Zero means the current wait has not started, and complete() clears it.
     */
    private int remainingWait;
    /**
     * Number of runs still owed to the step at repeatIndex while a REPEAT2 is active.
     */
    private int remainingRepeats;
    /**
     * A value of -1 means no repeat is pending; otherwise it is the index of the step being
     * repeated.
     */
    private int repeatIndex = -1;
    /**
     * Game ticks spent on the current step, raised by 10 per evaluation. On the 25th evaluation it
     * reaches 250, which exceeds 240 and forces the step to complete.
     */
    private int actionTicks;
    /**
     * Selects the patrol goal: false heads to pointA and true to pointB. PATROL flips it each time
     * a waypoint is reached.
     */
    private boolean patrolB;
    /**
     * State text written by tick and the step handlers and exposed through status().
     */
    private String status = "idle";
    /**
     * Index into FILTER_NAMES that accepts uses to limit which stacks are collected, pulled or
     * sensed.
     */
    private int storageFilter;
    /**
     * Two routine slots holding encoded programs; an empty string marks an unused slot.
     */
    private final String[] presets = {"", ""};

    public AutomatonEntity(EntityType<? extends AutomatonEntity> type, Level world) {
        super(type, world);
    }

    /**
     * These are the base attributes. updateAttributesForModule later overwrites health, armor,
     * damage and speed, and its default case restores exactly these four values. Follow range is
     * never changed afterwards.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 keeps the automaton swimming while the program moves it through water. A
        // lower number means higher priority, so looking at players at 8 never preempts floating.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 5.0F));
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults apply to new entities; readAdditionalSaveData overwrites all five values
        // on load.
        builder.define(LOOK, 0);
        builder.define(ENERGY, 600);
        builder.define(RUNNING, false);
        builder.define(MODULE, 0);
        builder.define(WAXED, false);
    }

    /**
     * Binds the automaton to a player and a station. pointA becomes the player's current block and
     * pointB the station, so a fresh PATROL walks between those two spots. Copies are stored so
     * later changes to a mutable position passed in cannot move them.
     */
    public void assign(ServerPlayer player, BlockPos stationPos) {
        owner = player.getUUID();
        station = stationPos.immutable();
        pointA = player.blockPosition().immutable();
        pointB = stationPos.immutable();
        setCustomName(Component.literal("Tocon Automata"));
        setCustomNameVisible(true);
    }

    public boolean ownedBy(Player player) {
        // Returns false whenever owner is null, so no player can use an unassigned automaton.
        return owner != null && owner.equals(player.getUUID());
    }

    public BlockPos station() {
        return station;
    }

    public int appearance() {
        return entityData.get(LOOK);
    }

    public int energy() {
        return entityData.get(ENERGY);
    }

    public boolean running() {
        return entityData.get(RUNNING);
    }

    public String status() {
        return status;
    }

    public int programCounter() {
        return pc;
    }

    public int cargoCount() {
        return cargo.getCount();
    }

    public int module() {
        return entityData.get(MODULE);
    }

    public String moduleName() {
        // Any value outside 1 to 5 falls to the default name.
        return switch (module()) {
            case 1 -> "Agricultor";
            case 2 -> "Transportista";
            case 3 -> "Guardi\u00e1n";
            case 4 -> "Recolector";
            case 5 -> "Aut\u00f3nomo";
            default -> "Vac\u00edo";
        };
    }

    public void setModule(int value) {
        // Values outside 0 to 5 are ignored silently. A valid value also rewrites attribute base
        // values, which may lower current health.
        if (value >= 0 && value <= 5) {
            entityData.set(MODULE, value);
            updateAttributesForModule(value);
        }
    }

    public AutomatonProgram program() {
        return program;
    }

    public int storageFilter() {
        return storageFilter;
    }

    public String storageFilterName() {
        // The clamp keeps the lookup in range even if storageFilter held a bad value.
        return FILTER_NAMES[Mth.clamp(storageFilter, 0, FILTER_NAMES.length - 1)];
    }

    public void setAppearance(int wood, int copper, int eyes) {
        // Any out-of-range component leaves LOOK unchanged. For example, wood 2, copper 1 and eyes
        // 1 pack to 2 * 8 + 1 * 2 + 1 = 19. Because copper * 2 + eyes is at most 7, the wood steps
        // of 8 never overlap the lower fields.
        if (wood < 0 || wood >= 6 || copper < 0 || copper >= 4 || eyes < 0 || eyes > 1) {
            return;
        }
        entityData.set(LOOK, wood * 8 + copper * 2 + eyes);
    }

    public void setProgram(AutomatonProgram p) {
        // A null program, or one longer than AutomatonProgram.LIMIT, is dropped and the current
        // program keeps its position. An accepted program always restarts at step 0.
        if (p == null || p.size() > AutomatonProgram.LIMIT) {
            return;
        }
        program = p;
        resetExecution();
    }

    public void setRunning(boolean value) {
        // Turning on with zero energy stores false instead. Either way execution is reset, so
        // pausing and resuming restarts the program at step 0.
        entityData.set(RUNNING, value && energy() > 0);
        resetExecution();
    }

    public boolean isWaxed() {
        return entityData.get(WAXED);
    }

    public void setWaxed(boolean val) {
        entityData.set(WAXED, val);
    }

    public void savePreset(int slot) {
        // Overwrites the slot with the encoded current program. Indexes other than 0 and 1 are
        // ignored.
        if (slot < 0 || slot >= presets.length) return;
        presets[slot] = program.encode();
    }

    public void loadPreset(int slot) {
        // A blank slot is skipped so an unused preset cannot wipe the program. The parsed result
        // still goes through the size check in setProgram.
        if (slot < 0 || slot >= presets.length || presets[slot].isBlank()) return;
        setProgram(AutomatonProgram.parse(presets[slot]));
    }
    public void nextStorageFilter() {
        // Cycles through 0, 1, 2, 3, 4 and back to 0.
        storageFilter = (storageFilter + 1) % FILTER_NAMES.length;
    }

    /**
     * Clears all step progress and stops pathing. Status is read from running(), so setRunning
     * must store RUNNING before calling this, as it does.
     */
    private void resetExecution() {
        pc = 0;
        actionTicks = 0;
        remainingWait = 0;
        remainingRepeats = 0;
        repeatIndex = -1;
        getNavigation().stop();
        status = running() ? "running" : "paused";
    }

    public void setChest(BlockPos pos) {
        // Passing null unlinks the chest. The next DEPOSIT with cargo then tries
        // autoLinkNearestContainer.
        chest = pos == null ? null : pos.immutable();
    }

    public BlockPos chest() {
        return chest;
    }

    public void waypoint(boolean b, BlockPos position) {
        // True replaces pointB and false replaces pointA. The position must be non-null because
        // immutable() is called on it.
        if (b) {
            pointB = position.immutable();
        } else {
            pointA = position.immutable();
        }
    }

    public BlockPos pointA() {
        return pointA;
    }

    public BlockPos pointB() {
        return pointB;
    }

    public void recharge(int redstone) {
        // Each redstone unit adds 300, clamped to the range 0 to 2400. With 2250 energy and one
        // redstone, the result is min(2550, 2400) = 2400.
        entityData.set(ENERGY, Mth.clamp(energy() + 300 * redstone, 0, 2400));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client reports success so the hand swing shows; every effect below runs only on the
        // server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        if (!ownedBy(player)) {
            serverPlayer.sendSystemMessage(Component.literal("\u00a7cEste aut\u00f3mata pertenece a otro jugador."));
            return InteractionResult.SUCCESS;
        }
        // The held-item checks below run in a fixed order and each returns, so the first match
        // wins. Shift-clicking with copper repairs rather than toggling. An axe reaches its branch
        // only when the automaton is waxed; otherwise it falls through to the later checks.
        ItemStack held = player.getItemInHand(hand);

        // Reparar blindaje de cobre con lingotes
        if (held.is(Items.COPPER_INGOT)) {
            // At full health no ingot is used. heal caps at max health, so at 20 of 24 HP one
            // ingot brings it to 24.
            if (getHealth() < getMaxHealth()) {
                heal(8.0F);
                // Players with instabuild keep the item; the same check guards every consuming
                // branch below.
                if (!player.getAbilities().instabuild) held.shrink(1);
                playSound(SoundEvents.COPPER_HIT, 1.0F, 1.2F);
                playSound(SoundEvents.ANVIL_USE, 0.4F, 1.5F);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 0.6, getZ(), 10, 0.3, 0.3, 0.3, 0.05);
                    sl.sendParticles(ParticleTypes.CRIT,    getX(), getY() + 0.6, getZ(), 6,  0.25, 0.25, 0.25, 0.1);
                }
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a7aBlindaje reparado con Cobre (+8 HP): \u00a7e" + Math.round(getHealth()) + "/" + Math.round(getMaxHealth()) + " HP"));
            } else {
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a7eEl blindaje del aut\u00f3mata ya est\u00e1 intacto (salud m\u00e1xima: "
                    + Math.round(getMaxHealth()) + " HP)."));
            }
            return InteractionResult.SUCCESS;
        }

        // Aplicar panal (Honeycomb) para encerar el cobre y fijar su oxidación
        if (held.is(Items.HONEYCOMB)) {
            // Waxing an already waxed automaton uses nothing and only sends a message.
            if (!isWaxed()) {
                setWaxed(true);
                if (!player.getAbilities().instabuild) held.shrink(1);
                playSound(SoundEvents.HONEYCOMB_WAX_ON, 1.0F, 1.0F);
                if (level() instanceof ServerLevel sl)
                    sl.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 0.6, getZ(), 12, 0.3, 0.3, 0.3, 0.04);
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a76\u00a1P\u00e1tina encerada! Su oxidaci\u00f3n de cobre se mantendr\u00e1 fija permanentemente."));
            } else {
                serverPlayer.sendSystemMessage(Component.literal("\u00a7eEste aut\u00f3mata ya est\u00e1 protegido con cera."));
            }
            return InteractionResult.SUCCESS;
        }

        // Quitar la cera con un hacha
        if (held.is(ItemTags.AXES) && isWaxed()) {
            // Costs one point of durability on whichever hand holds the axe.
            setWaxed(false);
            held.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            playSound(SoundEvents.AXE_WAX_OFF.value(), 1.0F, 1.0F);
            if (level() instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.WAX_OFF, getX(), getY() + 0.6, getZ(), 10, 0.3, 0.3, 0.3, 0.04);
            serverPlayer.sendSystemMessage(Component.literal(
                "\u00a7eCera retirada con hacha. El cobre volver\u00e1 a reaccionar con el ambiente."));
            return InteractionResult.SUCCESS;
        }

        // Recargar energía con polvo de redstone
        if (held.is(Items.REDSTONE)) {
            // At exactly 2400 nothing is used. Below that, one dust is spent even when part of the
            // 300 is clamped away.
            if (energy() >= 2400) {
                serverPlayer.sendSystemMessage(Component.literal("\u00a7eAut\u00f3mata ya tiene carga m\u00e1xima (2400)."));
            } else {
                recharge(1);
                if (!player.getAbilities().instabuild) held.shrink(1);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F, 1.4F);
                if (level() instanceof ServerLevel sl)
                    sl.sendParticles(DustParticleOptions.REDSTONE, getX(), getY() + 0.6, getZ(), 6, 0.25, 0.25, 0.25, 0.0);
                serverPlayer.sendSystemMessage(Component.literal("\u00a7a+300 Carga Redstone (\u00a7e" + energy() + "/2400\u00a7a)"));
            }
            return InteractionResult.SUCCESS;
        }

        // Curar y recargar con liquen vivo
        if (held.is(ValdenoItems.LIVING_LICHEN)) {
            // The lichen is consumed when either health or energy is below maximum. It adds 6 HP
            // and 200 energy, with energy capped at 2400.
            if (getHealth() >= getMaxHealth() && energy() >= 2400) {
                serverPlayer.sendSystemMessage(Component.literal("\u00a7eEl Toc\u00f3n ya est\u00e1 al m\u00e1ximo de salud y energ\u00eda."), true);
            } else {
                heal(6.0F);
                entityData.set(ENERGY, Math.min(2400, energy() + 200));
                if (!player.getAbilities().instabuild) held.shrink(1);
                playSound(SoundEvents.MOSS_PLACE, 1.0F, 1.2F);
                if (level() instanceof ServerLevel sl)
                    sl.sendParticles(ParticleTypes.COMPOSTER, getX(), getY() + 0.6, getZ(), 10, 0.3, 0.3, 0.3, 0.05);
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a7aSimbiosis de Liquen: +6 HP y +200 Energ\u00eda (\u00a7e" + energy() + "/2400\u00a7a)"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Recargar la energía con resina
        if (held.is(ValdenoItems.FOREST_RESIN) || held.is(Items.RESIN_CLUMP)) {
            // Both resin items give 450 energy, capped at 2400, and nothing is used when energy is
            // already full.
            if (energy() < 2400) {
                entityData.set(ENERGY, Math.min(2400, energy() + 450));
                if (!player.getAbilities().instabuild) held.shrink(1);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.3F);
                if (level() instanceof ServerLevel sl)
                    sl.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 0.6, getZ(), 8, 0.25, 0.25, 0.25, 0.04);
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a76+450 Savia Energ\u00e9tica (\u00a7e" + energy() + "/2400\u00a76)"), true);
            } else {
                serverPlayer.sendSystemMessage(Component.literal("\u00a7eEl Toc\u00f3n ya tiene su energ\u00eda al m\u00e1ximo (2400)."), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Insertar módulos especializados (devolviendo el módulo anterior)
        int equippedMod = AutomatonModules.moduleForItem(held.getItem());
        // A positive result from moduleForItem marks the held item as a module. Inserting the
        // module that is already installed is refused, and the item is kept.
        if (equippedMod > 0) {
            if (module() == equippedMod) {
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a7eEste aut\u00f3mata ya tiene equipado el m\u00f3dulo: \u00a76" + moduleName()));
                return InteractionResult.SUCCESS;
            }

            // Devolver el módulo antiguo al inventario del jugador si ya traía uno instalado
            if (module() > 0) {
                // The old module item goes into the player's inventory, or drops at the automaton
                // when the inventory cannot take it.
                Item oldMod = AutomatonModules.itemForModule(module());
                if (oldMod != null) {
                    ItemStack returned = new ItemStack(oldMod);
                    if (!player.getInventory().add(returned)) {
                        spawnAtLocation((ServerLevel) level(), returned);
                    }
                }
            }

            // Instalar el nuevo módulo (actualiza atributos y carga la rutina base del módulo)
            setModule(equippedMod);
            // The new module's preset replaces the routine, and setProgram resets the program
            // counter. If the preset fails setProgram's checks, the old routine stays.
            setProgram(AutomatonModulePresets.forModule(equippedMod));

            if (!player.getAbilities().instabuild) held.shrink(1);
            playSound(SoundEvents.COPPER_BULB_TURN_ON, 1.0F, 1.2F);
            if (level() instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 0.6, getZ(), 8, 0.3, 0.3, 0.3, 0.02);
            serverPlayer.sendSystemMessage(Component.literal("\u00a7aM\u00f3dulo instalado: \u00a76" + moduleName()));
            return InteractionResult.SUCCESS;
        }

        // Tablilla: grabar (con Shift) o cargar la rutina
        if (held.is(AutomatonModules.TABLET)) {
            // Shift-clicking writes the current routine into the tablet; a plain click reads one
            // from it.
            if (player.isShiftKeyDown()) {
                if (program.size() == 0) {
                    serverPlayer.sendSystemMessage(Component.literal("\u00a7cNo puedes grabar una rutina vac\u00eda."));
                    return InteractionResult.SUCCESS;
                }
                // The existing custom data is copied and extended, so other keys on the tablet
                // survive. A version number is written next to the encoded routine.
                CustomData data = held.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                CompoundTag tag = data.copyTag();
                tag.putString("ValdenoRoutine", program.encode());
                tag.putInt("ValdenoRoutineVersion", 1);
                held.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

                // Nombrar el ítem según el número de pasos grabados
                held.set(DataComponents.CUSTOM_NAME,
                    Component.literal("Tablilla de rutina (" + program.size() + " pasos)"));

                playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 1.2F);
                serverPlayer.sendSystemMessage(Component.literal(
                    "\u00a7aRutina grabada en la Tablilla (\u00a76" + program.size() + " pasos\u00a7a)."));
            } else {
                CustomData data = held.get(DataComponents.CUSTOM_DATA);
                // A tablet with no custom data, or without the routine key, yields an empty string
                // and is reported as empty.
                String saved = data == null ? "" : data.copyTag().getStringOr("ValdenoRoutine", "");

                if (!saved.isBlank()) {
                    setProgram(AutomatonProgram.parse(saved));
                    playSound(SoundEvents.BOOK_PAGE_TURN, 1.0F, 1.0F);
                    serverPlayer.sendSystemMessage(Component.literal(
                        "\u00a7aRutina cargada desde la Tablilla (\u00a76" + program.size() + " pasos\u00a7a)."));
                } else {
                    serverPlayer.sendSystemMessage(Component.literal(
                        "\u00a7eLa Tablilla est\u00e1 vac\u00eda. Usa Shift + Clic para grabar la rutina actual."));
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Shift-clicking with any other item, or with an empty hand, toggles running. Because
        // execution resets, resuming starts again at step 0, and turning on with zero energy
        // leaves it paused.
        if (player.isShiftKeyDown()) {
            setRunning(!running());
            playSound(running() ? SoundEvents.COPPER_BULB_TURN_ON : SoundEvents.COPPER_BULB_TURN_OFF, 1, 1);
            serverPlayer.sendSystemMessage(Component.literal(
                "\u00a7eToc\u00f3n " + moduleName() + ": " + (running() ? "\u00a7aACTIVO" : "\u00a7cPAUSADO")), true);
            return InteractionResult.SUCCESS;
        }

        // An empty hand takes the whole cargo. Cargo is cleared before the handover so the same
        // stack cannot be given twice.
        if (held.isEmpty() && !cargo.isEmpty()) {
            ItemStack given = cargo.copy();
            cargo = ItemStack.EMPTY;
            // Inventory.add empties the stack it takes, so the message is read first.
            String received = given.getCount() + "x " + given.getHoverName().getString();
            if (!player.getInventory().add(given)) {
                spawnAtLocation((ServerLevel) level(), given);
            }
            playSound(SoundEvents.ITEM_PICKUP, 0.8F, 1.2F);
            serverPlayer.sendSystemMessage(Component.literal(
                "\u00a7aRecibiste del Toc\u00f3n: \u00a7f" + received), true);
            return InteractionResult.SUCCESS;
        }

        // Any other click reports module, health, energy and cargo on the action bar.
        serverPlayer.sendSystemMessage(Component.literal(
            "\u00a76\u2726 Toc\u00f3n " + moduleName() + " \u00a77| \u00a7a"
            + Math.round(getHealth()) + "/" + Math.round(getMaxHealth()) + " HP"
            + " \u00a77| \u00a7e\u26a1 " + energy() + "/2400"
            + " \u00a77| \u00a7f" + (cargo.isEmpty() ? "Sin carga" : cargo.getCount() + "x " + cargo.getHoverName().getString())), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void tick() {
        super.tick();
        // The rest of tick runs only on the server and is skipped entirely for entities with AI
        // disabled.
        if (!(level() instanceof ServerLevel world) || isNoAi()) return;
        // Partículas y sonidos de vapor cobrizo al moverse
        if (running() && tickCount % 8 == 0 && getDeltaMovement().lengthSqr() > 0.005) {
            // Smoke appears every 8 ticks while running and moving faster than a squared speed of
            // 0.005.
            world.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.08, getZ(),
                1, 0.05, 0.01, 0.05, 0.005);
            // Every second smoke pulse plays a step sound whose pitch cycles through 1.1, 1.2 and
            // 1.3 with tickCount % 3.
            if (tickCount % 16 == 0) {
                playSound(SoundEvents.COPPER_STEP, 0.3F, 1.1F + (tickCount % 3) * 0.1F);
            }
        }
        // Evolución del cobre interactuando con el clima (si no está encerado)
        if (!isWaxed() && running() && tickCount % 1200 == 0) {
            // Checked once every 1200 ticks while running and unwaxed. In rain or water there is a
            // 30% chance to advance one copper stage.
            if (world.isRainingAt(blockPosition()) || isInWater()) {
                int look = appearance();
                // This unpacks LOOK. With look 19: wood = 19 / 8 = 2, copper = (19 / 2) % 4 = 1
                // and eyes = 19 % 2 = 1.
                int wood = look / 8;
                int copper = (look / 2) % 4;
                int eyes = look % 2;
                // Stage 3 is the last, so the copper stops changing there.
                if (copper < 3 && random.nextFloat() < 0.3F) {
                    setAppearance(wood, copper + 1, eyes);
                    playSound(SoundEvents.COPPER_BREAK, 0.8F, 1.3F);
                    world.sendParticles(ParticleTypes.WAX_OFF, getX(), getY() + 0.6, getZ(), 6, 0.2, 0.2, 0.2, 0.02);
                }
            }
        }
        // Passive effects run on every running tick, before the owner and energy checks, each
        // gated by its own interval inside.
        if (running()) tickPassiveRoleUtility(world);
        // The program runs only every 10 ticks and only once an owner is set.
        if (tickCount % 10 != 0 || owner == null) return;
        if (!running()) {
            // A paused automaton standing by its station charges slowly.
            if (nearStation()) passiveCharge();
            return;
        }
        if (energy() <= 0) {
            // RUNNING is cleared directly, without resetExecution, so pc and step progress stay
            // where they were.
            entityData.set(RUNNING, false);
            getNavigation().stop();
            status = "out of energy";
            return;
        }
        // At 60 energy or less, with a station set, the program is suspended and the automaton
        // walks home. Charging there adds 20 per evaluation (30 for module 5), so the program
        // resumes on the first evaluation that finds energy above 60. Without a station the
        // program keeps running down to zero.
        if (energy() <= 60 && station != null) {
            status = "low power / returning";
            if (nearStation()) {
                passiveCharge();
                if (energy() >= 240) status = "charged enough";
            } else moveToPos(station, 1.0D);
            return;
        }
        if (program.size() == 0) {
            status = "empty program";
            getNavigation().stop();
            return;
        }
        // pc can equal size after complete(), after the skip in IF_ITEM, or after a load. Wrapping
        // here also drops any pending repeat.
        if (pc >= program.size()) {
            pc = 0;
            remainingRepeats = 0;
            repeatIndex = -1;
        }
        AutomatonProgram.Opcode instruction = program.steps().get(pc);
        // El módulo autónomo no consume energía cada 40 ticks
        if (module() != 5 || tickCount % 40 != 0) entityData.set(ENERGY, Math.max(0, energy() - 1));
        // This timeout applies to every opcode, including movement and CHARGE. A step still
        // unfinished after 240 ticks is abandoned, and the next step runs on the following
        // evaluation.
        if ((actionTicks += 10) > 240) {
            complete();
            status = "step timeout";
            return;
        }
        switch (instruction) {
            case WAIT -> {
                // A fresh wait sets the counter to 4 and the first decrement leaves 3, so the step
                // completes on its fourth evaluation, about 40 ticks.
                if (remainingWait == 0) remainingWait = 4;
                if (--remainingWait == 0) complete();
                status = "waiting";
            }
            case FOLLOW -> {
                Player player = world.getPlayerByUUID(owner);
                // 256 is 16 blocks squared. An offline owner or one farther away skips the step.
                if (player == null || player.distanceToSqr(this) > 256.0D) {
                    status = "owner out of range";
                    complete();
                } else {
                    // Moves only when the owner is farther than 3 blocks. The step completes right
                    // after issuing the move, so continuous following needs the program to reach
                    // FOLLOW again.
                    if (player.distanceToSqr(this) > 9.0D) getNavigation().moveTo(player, 1.0D);
                    else getNavigation().stop();
                    status = "following";
                    complete();
                }
            }
            case RETURN -> {
                status = "returning";
                // A missing station, or one in an unloaded chunk, skips the step instead of
                // pathing toward it.
                if (station == null || !world.hasChunkAt(station)) {
                    complete();
                } else if (nearStation()) {
                    getNavigation().stop();
                    complete();
                } else moveToPos(station, 1.0D);
            }
            case PATROL -> {
                BlockPos goal = patrolB ? pointB : pointA;
                status = "patrolling";
                if (goal == null || !world.hasChunkAt(goal)) {
                    complete();
                } else if (distanceToSqr(Vec3.atCenterOf(goal)) <= 4.0D) {
                    patrolB = !patrolB;
                    complete();
                } else moveToPos(goal, 1.0D);
            }
            case PICKUP -> {
                status = "collecting";
                // A full cargo ends the step without searching.
                if (!cargo.isEmpty() && cargo.getCount() >= cargo.getMaxStackSize()) {
                    complete();
                    return;
                }
                // The search box has radius 12 for module 2, 13 for module 4 and 8 otherwise,
                // centered as in searchBox. Only stacks that pass the filter and match the cargo's
                // item and components count.
                List<ItemEntity> nearby = world.getEntitiesOfClass(ItemEntity.class,
                        searchBox(module() == 2 ? 12.0D : module() == 4 ? 13.0D : 8.0D),
                        entity -> entity.isAlive() && !entity.getItem().isEmpty()
                                && accepts(entity.getItem()) && (cargo.isEmpty()
                                || ItemStack.isSameItemSameComponents(cargo, entity.getItem())));
                if (nearby.isEmpty()) {
                    complete();
                    return;
                }
                // Keeps the nearest entity; on a tie the one earlier in the list stays.
                ItemEntity item = nearby.getFirst();
                for (ItemEntity candidate : nearby) {
                    if (distanceToSqr(candidate) < distanceToSqr(item)) item = candidate;
                }
                // Below a squared distance of 2.5, about 1.6 blocks, the stack is taken. Otherwise
                // the automaton walks toward it and the step continues on the next evaluation.
                if (distanceToSqr(item) < 2.5) {
                    ItemStack source = item.getItem();
                    // Capacity is a full stack when cargo is empty, otherwise the room left. With
                    // 50 of 64 carried and a 20-item drop: capacity 14, moving 14, and 6 stay on
                    // the ground.
                    int capacity = cargo.isEmpty() ? source.getMaxStackSize() : cargo.getMaxStackSize() - cargo.getCount();
                    int moving = Math.min(capacity, source.getCount());
                    if (moving > 0) {
                        if (cargo.isEmpty()) {
                            cargo = source.copy();
                            cargo.setCount(moving);
                        } else cargo.grow(moving);
                        source.shrink(moving);
                        // A drained entity is removed; a partly taken one gets its reduced stack
                        // written back.
                        if (source.isEmpty()) item.discard();
                        else item.setItem(source);
                    }
                    getNavigation().stop();
                    complete();
                } else getNavigation().moveTo(item, 1.0D);
            }
            case DEPOSIT -> {
                status = "depositing";
                // A missing chest, one in an unloaded chunk, or a block that is not a container
                // triggers a scan near the station before depositing.
                if (!cargo.isEmpty() && (chest == null || !world.hasChunkAt(chest)
                        || !(world.getBlockEntity(chest) instanceof Container))) autoLinkNearestContainer(world);
                // Empty cargo, no chest, a chest farther than 16 blocks or a block that is not a
                // container each complete the step instead of waiting.
                if (cargo.isEmpty()) complete();
                else if (chest == null || !world.hasChunkAt(chest)
                        || distanceToSqr(Vec3.atCenterOf(chest)) > 256.0) complete();
                else if (world.getBlockEntity(chest) instanceof Container container) {
                    // Beyond about 2.45 blocks (6.0 squared) the automaton walks. Otherwise it
                    // inserts, and whatever does not fit stays as cargo.
                    if (distanceToSqr(Vec3.atCenterOf(chest)) > 6.0) moveToPos(chest, 1.0D);
                    else {
                        cargo = insertInto(container, cargo);
                        complete();
                    }
                } else complete();
            }
            case SIGNAL -> {
                status = "redstone signal";
                // Pulses only when the block at the station position is still a station; the step
                // completes either way.
                if (station != null && world.hasChunkAt(station)
                        && world.getBlockState(station).is(AutomatonContent.STATION)) {
                    AutomatonContent.pulse(world, station);
                }
                complete();
            }
            case IF_ITEM -> {
                status = "sensing items";
                // Senses filter-passing items around the searchBox center with radius 8. Unlike
                // PICKUP, there is no cargo-match rule.
                boolean found = !world.getEntitiesOfClass(ItemEntity.class, searchBox(8.0),
                        entity -> entity.isAlive() && !entity.getItem().isEmpty() && accepts(entity.getItem())).isEmpty();
                complete();
                // complete() has already moved past IF_ITEM, and when nothing is found pc skips
                // one more, so the next step is skipped. With IF_ITEM at 2 and no items,
                // complete() makes pc 3 and the skip makes it 4. The min keeps pc at most size,
                // which tick then wraps to 0.
                if (!found) pc = Math.min(pc + 1, program.size());
            }
            case REPEAT2 -> {
                status = "repeat next twice";
                // With REPEAT2 at 3: repeatIndex becomes 4, remainingRepeats 2, and complete()
                // moves to 4. Step 4 completes to 5, which equals repeatIndex + 1, so
                // remainingRepeats drops to 1 and pc returns to 4. The second completion drops it
                // to 0 and clears the repeat, so the next step runs twice. As the last step,
                // REPEAT2 only completes.
                if (pc + 1 >= program.size()) complete();
                else {
                    repeatIndex = pc + 1;
                    remainingRepeats = 2;
                    complete();
                }
            }
            // These four handlers call complete() themselves when they finish.
            case HARVEST -> doHarvest(world);
            case REPLANT -> doReplant(world);
            case GUARD -> doGuard(world);
            case CHARGE -> doCharge();
            default -> {
            }
        }
    }

    /**
     * Walks to the nearest harvestable block and harvests it once within 2 blocks. Berry bushes at
     * age 2 or more drop berries and go back to age 1 instead of breaking. Mature crops are
     * destroyed with their drops. With no target, the step completes.
     */
    private void doHarvest(ServerLevel world) {
        status = "harvesting";
        BlockPos target = nearestMatureCrop(world);
        if (target == null) complete();
        else if (distanceToSqr(Vec3.atCenterOf(target)) > 4.0D) moveToPos(target, 1.0D);
        else {
            BlockState state = world.getBlockState(target);
            if (state.is(Blocks.SWEET_BERRY_BUSH) && state.getValue(SweetBerryBushBlock.AGE) >= 2) {
                // nextInt(2) gives 0 or 1, so age 2 yields 1 or 2 berries and age 3 yields 2 or 3.
                int count = 1 + random.nextInt(2) + (state.getValue(SweetBerryBushBlock.AGE) == 3 ? 1 : 0);
                Block.popResource(world, target, new ItemStack(Items.SWEET_BERRIES, count));
                world.setBlock(target, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
                playSound(SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, 0.9F, 1);
            } else {
                // Passing true makes the crop drop its items, and the automaton is recorded as the
                // breaking entity.
                world.destroyBlock(target, true, this);
                playSound(SoundEvents.CROP_BREAK, 0.8F, 1);
            }
            world.sendParticles(ParticleTypes.COMPOSTER, target.getX() + 0.5, target.getY() + 0.5,
                    target.getZ() + 0.5, 5, 0.2, 0.2, 0.2, 0.05);
            complete();
        }
    }

    /**
     * Scans 13 by 5 by 13 blocks around the station, or around the automaton if there is none, for
     * the container closest to that center. When none is found, the previous link is kept.
     */
    private void autoLinkNearestContainer(ServerLevel world) {
        BlockPos center = station != null ? station : blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-6, -2, -6), center.offset(6, 2, 6))) {
            // Unloaded positions are skipped so the scan never loads chunks.
            if (!world.hasChunkAt(pos)) continue;
            if (world.getBlockEntity(pos) instanceof Container) {
                double d = pos.distSqr(center);
                if (d < bestDist) {
                    bestDist = d;
                    // betweenClosed reuses one mutable position, so the winning position must be
                    // copied.
                    best = pos.immutable();
                }
            }
        }
        if (best != null) {
            chest = best;
        }
    }

    // Efectos pasivos de cada módulo mientras el autómata está activo
    private void tickPassiveRoleUtility(ServerLevel world) {
        // Each module runs its effect on its own tickCount interval; module 0 and unknown values
        // have none.
        int mod = module();
        if (mod == 1 && tickCount % 100 == 0) {
            // Modo Agricultor: Acelera pasivamente el crecimiento de los cultivos adyacentes
            BlockPos center = blockPosition();
            // Scans 9 by 3 by 9 blocks and grows only the first crop that is not fully grown, by
            // one age stage, then stops. At most one crop grows per 100 ticks.
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, 1, 4))) {
                BlockState st = world.getBlockState(pos);
                if (st.getBlock() instanceof CropBlock crop && !crop.isMaxAge(st)) {
                    world.setBlock(pos, crop.getStateForAge(Math.min(crop.getMaxAge(), crop.getAge(st) + 1)), Block.UPDATE_CLIENTS);
                    world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.2, 0.2, 0.2, 0.02);
                    break;
                }
            }
        } else if (mod == 2 && tickCount % 20 == 0) {
            // Modo Transportista: Atrae los objetos cercanos hacia el autómata
            if (cargo.isEmpty() || cargo.getCount() < cargo.getMaxStackSize()) {
                // Runs only while cargo has room. Every filter-passing drop within 4 blocks
                // horizontally and 2 vertically of the bounding box gets 0.12 added to its
                // velocity toward the automaton every 20 ticks.
                List<ItemEntity> drops = world.getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(4.0, 2.0, 4.0),
                    it -> it.isAlive() && !it.getItem().isEmpty() && accepts(it.getItem()));
                for (ItemEntity drop : drops) {
                    Vec3 pull = this.position().subtract(drop.position()).normalize().scale(0.12);
                    drop.setDeltaMovement(drop.getDeltaMovement().add(pull));
                }
            }
        } else if (mod == 3 && tickCount % 80 == 0) {
            // Modo Guardián: Emana protección pasiva de Resistencia en un perímetro seguro para su dueño
            if (owner != null) {
                Player p = world.getPlayerByUUID(owner);
                if (p != null && p.distanceToSqr(this) <= 100.0) {
                    p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 120, 0, true, false, true));
                }
            }
        } else if (mod == 4 && tickCount % 240 == 0) {
            // Modo Recolector: Hurga en la tierra en busca de líquenes, bayas o palos
            if (getDeltaMovement().lengthSqr() > 0.002) {
                // This runs every 240 ticks and only while moving, at a squared speed above 0.002.
                // On dirt or moss with empty cargo, there is a 45% chance to put one of five items
                // into cargo.
                BlockState below = world.getBlockState(this.blockPosition().below());
                if ((below.is(BlockTags.DIRT) || below.is(Blocks.MOSS_BLOCK))
                        && this.cargo.isEmpty() && this.random.nextFloat() < 0.45f) {
                    Item[] finds = {ValdenoItems.LIVING_LICHEN, Items.SWEET_BERRIES, Items.GLOW_BERRIES, Items.MOSS_BLOCK, Items.STICK};
                    this.cargo = new ItemStack(finds[this.random.nextInt(finds.length)], 1);
                    world.sendParticles(ParticleTypes.COMPOSTER, getX(), getY() + 0.4, getZ(), 5, 0.2, 0.2, 0.2, 0.03);
                    playSound(SoundEvents.ROOTED_DIRT_BREAK, 0.6F, 1.2F);
                }
            }
        } else if (mod == 5 && tickCount % 160 == 0) {
            // Modo Autónomo: Recarga solar y repara la herramienta que sostiene el dueño
            if (world.isBrightOutside() && world.canSeeSky(blockPosition()) && energy() < 2400) {
                // Daylight under open sky adds 25 energy per 160 ticks, capped at 2400.
                entityData.set(ENERGY, Math.min(2400, energy() + 25));
            }
            if (owner != null) {
                Player p = world.getPlayerByUUID(owner);
                // For an owner within 8 blocks, the first damaged item, main hand before off hand,
                // loses 2 damage points, floored at 0. Only one hand is mended per pulse.
                if (p != null && p.distanceToSqr(this) <= 64.0) {
                    for (InteractionHand h : InteractionHand.values()) {
                        ItemStack tool = p.getItemInHand(h);
                        if (tool.isDamaged()) {
                            tool.setDamageValue(Math.max(0, tool.getDamageValue() - 2));
                            world.sendParticles(ParticleTypes.COMPOSTER, p.getX(), p.getY() + 1.0, p.getZ(), 4, 0.2, 0.2, 0.2, 0.02);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Plants one item from cargo on the nearest farmland with air above. Every failing check
     * completes the step except distance, where the automaton keeps walking.
     */
    private void doReplant(ServerLevel world) {
        status = "replanting";
        if (cargo.isEmpty()) {
            complete();
            return;
        }
        BlockPos target = nearestPlantableFarmland(world);
        if (target == null) {
            complete();
            return;
        }
        if (distanceToSqr(Vec3.atCenterOf(target)) > 4.0D) {
            moveToPos(target, 1.0D);
            return;
        }
        // Checked only after arriving, so cargo that cannot be planted still sends the automaton
        // to the farmland first.
        BlockState planting = seedStateFromCargo();
        if (planting == null) {
            complete();
            return;
        }
        // Checked again on arrival because the space may have been filled since the search.
        if (!world.getBlockState(target.above()).isAir()) {
            complete();
            return;
        }
        world.setBlock(target.above(), planting, Block.UPDATE_ALL);
        cargo.shrink(1);
        // Replaces the shrunk stack with the shared empty constant.
        if (cargo.isEmpty()) cargo = ItemStack.EMPTY;
        complete();
    }

    private void doGuard(ServerLevel world) {
        status = "guarding";
        // With a station, the box extends 12 blocks around it in every direction for module 3 and
        // 10 otherwise. Without a station, searchBox gives the same horizontal radius with 4
        // vertically.
        AABB box = station != null ? new AABB(station).inflate(module() == 3 ? 12.0 : 10.0) : searchBox(module() == 3 ? 12.0 : 10.0);
        // Monsters whose current target is this automaton are left out of the list.
        List<Monster> hostiles = world.getEntitiesOfClass(Monster.class, box, monster -> monster.isAlive() && monster.getTarget() != this);
        if (hostiles.isEmpty()) {
            complete();
            return;
        }
        Monster target = hostiles.getFirst();
        for (Monster candidate : hostiles) {
            if (distanceToSqr(candidate) < distanceToSqr(target)) target = candidate;
        }
        // Beyond about 1.87 blocks (3.5 squared) it chases at speed 1.1 and the step continues. In
        // reach it deals its attack-damage attribute, pulses a station and completes, so each
        // GUARD step lands at most one hit.
        if (distanceToSqr(target) > 3.5) {
            getNavigation().moveTo(target, 1.1D);
        } else {
            target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
            world.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 0.5, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F, 1.2F);
            if (station != null && world.getBlockState(station).is(AutomatonContent.STATION)) {
                AutomatonContent.pulse(world, station);
            }
            complete();
        }
    }

    /**
     * Skips when there is no station; otherwise walks to the station and charges until full. The
     * step timeout still applies: starting next to the station, charging happens on 24
     * evaluations, at most 480 energy (720 for module 5).
     */
    private void doCharge() {
        status = "charging";
        if (station == null) {
            complete();
            return;
        }
        if (!nearStation()) {
            moveToPos(station, 1.0D);
        } else {
            passiveCharge();
            if (energy() >= 2400) complete();
        }
    }

    /**
     * Adds 20 per call, or 30 with module 5, capped at 2400. Calls come once per 10-tick
     * evaluation, so particles show only on calls that fall on a multiple of 20 ticks.
     */
    private void passiveCharge() {
        if (energy() < 2400) {
            entityData.set(ENERGY, Math.min(2400, energy() + (module() == 5 ? 30 : 20)));
            if (level() instanceof ServerLevel serverLevel && tickCount % 20 == 0) {
                serverLevel.sendParticles(DustParticleOptions.REDSTONE, getX(), getY() + 0.5, getZ(), 2, 0.2, 0.2, 0.2, 0.0);
            }
        }
    }

    private boolean nearStation() {
        // 4.0 squared means within 2 blocks of the station block's center.
        return station != null && distanceToSqr(Vec3.atCenterOf(station)) <= 4.0D;
    }

    private void moveToPos(BlockPos pos, double speed) {
        // Aims at the horizontal middle of the block, at its bottom face.
        getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed);
    }

    private AABB searchBox(double inflate) {
        // The center is pointA first, then the station, then the automaton's own block. The
        // vertical reach is always 4.
        BlockPos center = pointA != null ? pointA : (station != null ? station : blockPosition());
        return new AABB(center).inflate(inflate, 4.0, inflate);
    }

    private BlockPos nearestMatureCrop(ServerLevel world) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos center = pointA != null ? pointA : (station != null ? station : blockPosition());
        // The box is 21 by 5 by 21 blocks for module 1 and 17 by 5 by 17 otherwise, centered like
        // searchBox. Distance is measured from the automaton, so the closest crop to where it
        // stands wins.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(module() == 1 ? -10 : -8, -2, module() == 1 ? -10 : -8), center.offset(module() == 1 ? 10 : 8, 2, module() == 1 ? 10 : 8))) {
            if (!world.hasChunkAt(pos)) continue;
            BlockState state = world.getBlockState(pos);
            // Matches grown crops or berry bushes at age 2 or more; && binds before ||.
            boolean harvestable = state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)
                    || state.is(Blocks.SWEET_BERRY_BUSH) && state.getValue(SweetBerryBushBlock.AGE) >= 2;
            if (harvestable) {
                double distance = pos.distSqr(blockPosition());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    private BlockPos nearestPlantableFarmland(ServerLevel world) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos center = pointA != null ? pointA : (station != null ? station : blockPosition());
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(module() == 1 ? -10 : -8, -2, module() == 1 ? -10 : -8), center.offset(module() == 1 ? 10 : 8, 2, module() == 1 ? 10 : 8))) {
            // Farmland counts only with air above, so planted or covered tiles are skipped.
            if (!world.hasChunkAt(pos) || !world.getBlockState(pos).is(Blocks.FARMLAND) || !world.getBlockState(pos.above()).isAir())
                continue;
            double distance = pos.distSqr(blockPosition());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * Maps the cargo item to the crop block it plants, in its default state. Any other item gives
     * null, and REPLANT then completes.
     */
    private BlockState seedStateFromCargo() {
        if (cargo.is(Items.WHEAT_SEEDS)) return Blocks.WHEAT.defaultBlockState();
        if (cargo.is(Items.BEETROOT_SEEDS)) return Blocks.BEETROOTS.defaultBlockState();
        if (cargo.is(Items.CARROT)) return Blocks.CARROTS.defaultBlockState();
        if (cargo.is(Items.POTATO)) return Blocks.POTATOES.defaultBlockState();
        return null;
    }

    private boolean accepts(ItemStack stack) {
        // Filter 0, and any unknown value, accepts everything. 1 takes logs and sticks, 2 five
        // stone kinds, 3 anything with a food component plus four crops, and 4 seeds, carrots,
        // potatoes, four saplings, moss and vines.
        return switch (storageFilter) {
            case 1 -> stack.is(ItemTags.LOGS) || stack.is(Items.STICK);
            case 2 -> stack.is(Items.COBBLESTONE) || stack.is(Items.STONE) || stack.is(Items.ANDESITE) || stack.is(Items.DIORITE) || stack.is(Items.GRANITE);
            case 3 -> stack.get(DataComponents.FOOD) != null || stack.is(Items.WHEAT) || stack.is(Items.CARROT) || stack.is(Items.POTATO) || stack.is(Items.BEETROOT);
            case 4 -> stack.is(Items.WHEAT_SEEDS) || stack.is(Items.BEETROOT_SEEDS) || stack.is(Items.CARROT) || stack.is(Items.POTATO)
                    || stack.is(Items.OAK_SAPLING) || stack.is(Items.SPRUCE_SAPLING) || stack.is(Items.BIRCH_SAPLING) || stack.is(Items.CHERRY_SAPLING)
                    || stack.is(Items.MOSS_BLOCK) || stack.is(Items.VINE);
            default -> true;
        };
    }

    /**
     * Works on a copy and returns the remainder, or EMPTY when everything fits. It merges into
     * matching stacks first, then fills empty slots. With a limit of 64, a slot holding 60 and 10
     * moving: room = min(64 - 60, 10) = 4, leaving 6 for an empty slot.
     */
    private static ItemStack insertInto(Container container, ItemStack moving) {
        if (moving.isEmpty()) return ItemStack.EMPTY;
        ItemStack remainder = moving.copy();
        for (int i = 0; i < container.getContainerSize() && !remainder.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, remainder)) {
                // Room can come out zero or negative for a full or oversized slot; the check below
                // then skips the slot.
                int room = Math.min(Math.min(container.getMaxStackSize(), slot.getMaxStackSize()) - slot.getCount(), remainder.getCount());
                if (room > 0) {
                    slot.grow(room);
                    remainder.shrink(room);
                    container.setItem(i, slot);
                }
            }
        }
        for (int j = 0; j < container.getContainerSize() && !remainder.isEmpty(); j++) {
            ItemStack slot = container.getItem(j);
            if (slot.isEmpty()) {
                // Each empty slot receives at most the smaller of the container limit and the
                // item's stack size.
                int amount = Math.min(Math.min(container.getMaxStackSize(), remainder.getMaxStackSize()), remainder.getCount());
                ItemStack placed = remainder.copy();
                placed.setCount(amount);
                container.setItem(j, placed);
                remainder.shrink(amount);
            }
        }
        // The container is marked changed even when nothing moved.
        container.setChanged();
        return remainder.isEmpty() ? ItemStack.EMPTY : remainder;
    }

    /**
     * Ends the current step by clearing the per-step counters and advancing pc. When pc lands just
     * after repeatIndex with repeats left, it jumps back to repeatIndex.
     */
    private void complete() {
        actionTicks = 0;
        remainingWait = 0;
        pc++;
        if (repeatIndex >= 0 && pc == repeatIndex + 1) {
            if (--remainingRepeats > 0) pc = repeatIndex;
            else {
                repeatIndex = -1;
                remainingRepeats = 0;
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Distance from players never causes despawning.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // A missing owner writes no key; loading then sees an empty string and gets null.
        if (owner != null) out.putString("AutomatonOwner", owner.toString());
        out.putString("AutomatonProgram", program.encode());
        out.putBoolean("AutomatonRunning", running());
        out.putInt("AutomatonEnergy", energy());
        out.putInt("AutomatonLook", appearance());
        // Marker 2 tells readAdditionalSaveData that LOOK uses the current packing. Saves without
        // it are read as schema 1.
        out.putInt("AutomatonLookSchema", 2);
        out.putBoolean("AutomatonWaxed", isWaxed());
        out.putInt("AutomatonPc", pc);
        out.putInt("AutomatonFilter", storageFilter);
        out.putInt("AutomatonModule", module());
        out.putString("AutomatonPresetA", presets[0]);
        out.putString("AutomatonPresetB", presets[1]);
        // Positions are split into X, Y and Z ints and are omitted when null.
        savePos(out, "Station", station);
        savePos(out, "Chest", chest);
        savePos(out, "PointA", pointA);
        savePos(out, "PointB", pointB);
        // Empty cargo writes nothing and reads back as EMPTY.
        if (!cargo.isEmpty()) out.store("AutomatonCargo", ItemStack.CODEC, cargo);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        try {
            // An absent or malformed owner string makes fromString throw IllegalArgumentException,
            // which leaves owner null.
            owner = UUID.fromString(in.getStringOr("AutomatonOwner", ""));
        } catch (IllegalArgumentException ex) {
            owner = null;
        }
        program = AutomatonProgram.parse(in.getStringOr("AutomatonProgram", ""));
        // Energy defaults to 600 when missing and is clamped to 0 through 2400.
        entityData.set(ENERGY, Mth.clamp(in.getIntOr("AutomatonEnergy", 600), 0, 2400));
        int storedLook = in.getIntOr("AutomatonLook", 0);
        // Convierte la codificación de apariencia antigua al esquema actual
        if (in.getIntOr("AutomatonLookSchema", 1) < 2) {
            storedLook = Mth.clamp(storedLook, 0, 17);
            // The old packing kept three wood, three copper and two eye values in the range 0 to
            // 17. For 13: (13 / 6) * 8 = 16, (6 % 3) * 2 = 0 and 13 % 2 = 1, giving 17, which is
            // wood 2, copper 0 and eyes 1 in the current packing.
            storedLook = (storedLook / 6) * 8 + ((storedLook / 2) % 3 * 2) + storedLook % 2;
        }
        // Clamping to 47 keeps any stored value within the packing range.
        entityData.set(LOOK, Mth.clamp(storedLook, 0, 47));
        setWaxed(in.getBooleanOr("AutomatonWaxed", false));
        // The automaton is restored as running only when energy is left.
        entityData.set(RUNNING, in.getBooleanOr("AutomatonRunning", false) && energy() > 0);
        storageFilter = Mth.clamp(in.getIntOr("AutomatonFilter", 0), 0, FILTER_NAMES.length - 1);
        entityData.set(MODULE, Mth.clamp(in.getIntOr("AutomatonModule", 0), 0, 5));
        // Reapplies the module's attribute base values, which also caps health at the new maximum.
        updateAttributesForModule(module());
        presets[0] = in.getStringOr("AutomatonPresetA", "");
        presets[1] = in.getStringOr("AutomatonPresetB", "");
        station = readPos(in, "Station");
        chest = readPos(in, "Chest");
        pointA = readPos(in, "PointA");
        pointB = readPos(in, "PointB");
        cargo = in.read("AutomatonCargo", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        // pc is clamped only after the program is loaded. Wait, repeat and timeout state is not
        // saved and starts from zero, so a pending repeat is lost across a reload.
        pc = Mth.clamp(in.getIntOr("AutomatonPc", 0), 0, program.size());
        remainingWait = 0;
        repeatIndex = -1;
        remainingRepeats = 0;
        actionTicks = 0;
    }

    private static void savePos(ValueOutput out, String name, BlockPos pos) {
        if (pos == null) return;
        out.putInt(name + "X", pos.getX());
        out.putInt(name + "Y", pos.getY());
        out.putInt(name + "Z", pos.getZ());
    }

    private static BlockPos readPos(ValueInput in, String name) {
        // A missing Y key, read as Integer.MIN_VALUE, means the position was never saved. The
        // other fallbacks matter only if some keys are missing.
        return in.getIntOr(name + "Y", Integer.MIN_VALUE) == Integer.MIN_VALUE ? null
                : new BlockPos(in.getIntOr(name + "X", 0), in.getIntOr(name + "Y", 64), in.getIntOr(name + "Z", 0));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // A single controller with a 4-tick transition switches between the looping walk and idle
        // animations depending on whether the entity moves.
        registrar.add(new AnimationController<>("movement", 4, anim ->
                anim.setAndContinue(anim.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // The server reports the cargo as the main-hand item; the client's copy reports the main
        // hand that the equipment packet sent it, since only the server fills the cargo.
        if (slot == EquipmentSlot.MAINHAND && !level().isClientSide()) return cargo.isEmpty() ? ItemStack.EMPTY : cargo;
        return super.getItemBySlot(slot);
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.COPPER_STEP, 0.2F, 1.1F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.COPPER_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COPPER_BREAK;
    }

    @Override
    public void die(DamageSource damageSource) {
        // super.die runs first, and the drops below are spawned only on the server.
        super.die(damageSource);
        if (level() instanceof ServerLevel serverLevel) {
            // Suelta el módulo que llevaba instalado, si tenía uno
            if (module() > 0) {
                net.minecraft.world.item.Item modItem = com.valdeno.automata.AutomatonModules.itemForModule(module());
                if (modItem != null)
                    serverLevel.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                            serverLevel, this.getX(), this.getY()+0.25, this.getZ(), new net.minecraft.world.item.ItemStack(modItem)));
            }
            if (!cargo.isEmpty()) {
                serverLevel.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                        serverLevel, this.getX(), this.getY()+0.25, this.getZ(), cargo.copy()));
                // Cargo is cleared after dropping so it cannot be dropped a second time.
                cargo = ItemStack.EMPTY;
            }
            // nextInt(3) gives 0 to 2, so 1 to 3 ingots drop; the redstone roll below gives 1 to
            // 4.
            int cobre = 1 + this.random.nextInt(3);
            serverLevel.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                    serverLevel, this.getX(), this.getY()+0.25, this.getZ(), new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COPPER_INGOT, cobre)));
            int polvo = 1 + this.random.nextInt(4);
            serverLevel.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                    serverLevel, this.getX(), this.getY()+0.25, this.getZ(), new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.REDSTONE, polvo)));
        }
    }

    /**
     * Sets base health, armor, damage and speed per module; the default case restores the values
     * from createAttributes. If any of the four attributes is missing, nothing changes.
     */
    public void updateAttributesForModule(int modId) {
        var maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        var armor = this.getAttribute(Attributes.ARMOR);
        var attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (maxHealth == null || armor == null || attackDamage == null || speed == null) return;
        switch (modId) {
            case 1 -> {
                maxHealth.setBaseValue(24.0);
                armor.setBaseValue(4.0);
                attackDamage.setBaseValue(2.0);
                speed.setBaseValue(0.24);
            }
            case 2 -> {
                maxHealth.setBaseValue(28.0);
                armor.setBaseValue(6.0);
                attackDamage.setBaseValue(3.0);
                speed.setBaseValue(0.25);
            }
            case 3 -> {
                maxHealth.setBaseValue(30.0);
                armor.setBaseValue(8.0);
                attackDamage.setBaseValue(8.0);
                speed.setBaseValue(0.24);
            }
            case 4 -> {
                maxHealth.setBaseValue(24.0);
                armor.setBaseValue(4.0);
                attackDamage.setBaseValue(4.0);
                speed.setBaseValue(0.28);
            }
            case 5 -> {
                maxHealth.setBaseValue(26.0);
                armor.setBaseValue(6.0);
                attackDamage.setBaseValue(5.0);
                speed.setBaseValue(0.26);
            }
            default -> {
                maxHealth.setBaseValue(24.0);
                armor.setBaseValue(2.0);
                attackDamage.setBaseValue(4.0);
                speed.setBaseValue(0.24);
            }
        }
        // Switching to a lower maximum, such as from 30 for module 3 to 24, would leave current
        // health above the cap, so it is trimmed here.
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }
}
