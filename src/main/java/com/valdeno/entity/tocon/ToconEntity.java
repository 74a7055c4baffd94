/*
 * A ground mob that runs a string-named action state machine on the server, mirrors the current
 * action to clients through synced data, and animates it with GeckoLib. It fights, flees, hides as
 * a block, gathers seeds, crafts resin, heals allies, and (in the forager role) trades as a
 * merchant. customServerAiStep is the per-tick driver: it decrements counters and counts down the
 * current action, firing completeActionMarker and finish. It then walks a priority chain of
 * behaviours, each of which may claim the tick and return early. begin and finish are the usual
 * ways the action changes. The helper objects (curiosity, tree, ritual, services, restingGround)
 * reach back into this entity through its package-private methods.
 */
package com.valdeno.entity.tocon;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.entity.ecosystem.system.BlockCamouflage;
import com.valdeno.entity.ecosystem.system.CreatureForaging;
import com.valdeno.entity.ecosystem.system.FoodAttraction;
import com.valdeno.item.ValdenoItems;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ToconEntity extends PathfinderMob implements GeoEntity, Merchant {
    /**
     * Synced copy of the action name, readable on both sides. The server also keeps the plain
     * `action` field, and begin/finish write both together.
     */
    private static final EntityDataAccessor<String> ACTION = SynchedEntityData.defineId(ToconEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> TREE_LEVEL = SynchedEntityData.defineId(ToconEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TREE_CROWN = SynchedEntityData.defineId(ToconEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Keys for animation data. registerControllers reads the action and tree-level tickets,
     * falling back to "idle" and -1.
     */
    public static final DataTicket<String> VISUAL_ACTION = DataTicket.create("valdeno:tocon_visual_action", String.class);
    public static final DataTicket<Integer> VISUAL_TREE_LEVEL = DataTicket.create("valdeno:tocon_tree_level", Integer.class);
    public static final DataTicket<Boolean> VISUAL_CROWN = DataTicket.create("valdeno:tocon_tree_crown", Boolean.class);

    /**
     * Static cache shared by every instance, filled lazily by registerControllers. Each distinct
     * play mode and animation pair is built only once.
     */
    private static final Map<String, RawAnimation> ANIMATIONS = new HashMap<>();
    /**
     * Marks seed stacks this mob dropped, whether as a home deposit or on death. Foragers filter
     * these out so they do not pick their own deposits back up.
     */
    private static final String SEED_DEPOSIT_TAG = "valdeno:tocon_seed_deposit";

    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Fixed at construction. It selects attributes, equipment, daily tasks, combat style and which
     * animation asset set is used.
     */
    private final ToconRole role;
    private BlockPos home;
    private BlockPos assignedCampfire;
    private boolean campResident;
    private final ToconRestingGround restingGround = new ToconRestingGround(this);
    /**
     * Ticks until updateCampfire checks again: 100 after each check and 1200 after a search that
     * found nothing.
     */
    private int campSearchCooldown;
    /**
     * Server-side action name; "idle" is the only state in which the priority chain hands out new
     * work.
     */
    private String action = "idle";
    /**
     * Ticks left in the current action. Reaching 0 in customServerAiStep calls finish, while
     * actionElapsed counts up from begin and gates completeActionMarker.
     */
    private int actionTicks;
    private int actionElapsed;
    private int workCooldown;
    private int socialCooldown;
    private int routeCooldown;
    /**
     * While positive, non-guard, non-corrupted roles abandon normal work and either fight briefly
     * or flee and hide.
     */
    private int dangerTicks;
    private int combatCooldown;
    private int storedSeeds;
    /**
     * Accumulated ticks without measurable movement while navigating. It is checked in 40-tick
     * steps.
     */
    private int stuckTicks;
    private Vec3 lastLocation;
    private Vec3 threatLocation;
    private LivingEntity combatTarget;
    private LivingEntity blessingTarget;
    private ItemEntity seedTarget;
    private ItemEntity craftTarget;
    private BlockPos craftStation;
    /**
     * Target skipped by sense after four failed chase paths. It is cleared when combatRetryTicks
     * counts down to exactly 0.
     */
    private UUID rejectedCombatTarget;
    private int combatPathFailures;
    private int combatRetryTicks;
    /**
     * Set once a timed action's one-shot effect has fired, so completeActionMarker applies each
     * effect at most once per begin.
     */
    private boolean actionCommitted;
    /**
     * Length of the "hide" stage that follows camouflage_enter and camouflage_settle. It is stored
     * here because finish starts the hide only after those two stages end.
     */
    private int concealHoldTicks;
    private MerchantOffers collectorOffers;
    private Player tradingPlayer;
    private int collectorTradeXp;
    /**
     * Integer.MIN_VALUE means no day has been recorded yet. The first check only stores the day
     * instead of resetting trades.
     */
    private int lastTradeDay = Integer.MIN_VALUE;
    private final FoodAttraction foodAttraction = new FoodAttraction("tocon_food");

    /**
     * Helper behaviours that each hold this entity and call back into its package-private methods.
     */
    final ToconCuriosity curiosity = new ToconCuriosity(this);
    final ToconTreeBehavior tree = new ToconTreeBehavior(this);
    final ToconRitualBehavior ritual = new ToconRitualBehavior(this);
    final ToconServices services = new ToconServices(this);

    /**
     * Drops combat and danger state, then lets finish resolve the current action. finish may
     * advance a camouflage sequence or keep hiding, so the action is not necessarily idle
     * afterwards.
     */
    void prepareService() {
        combatTarget = null;
        dangerTicks = 0;
        finish();
    }
    /**
     * Guards get equipment and raised attributes before setHealth, so they spawn at the new 48
     * maximum rather than the default 24. Randomised cooldowns keep mobs spawned together from
     * acting in lockstep.
     */
    public ToconEntity(EntityType<? extends ToconEntity> type, Level world, ToconRole role) {
        super(type, world);
        this.role = role;
        if (role == ToconRole.GUARD) {
            equipGuardIfMissing();
            configureGuard();
            setHealth(getMaxHealth());
        }
        this.socialCooldown = 40 + random.nextInt(120);
        this.workCooldown = 60 + random.nextInt(120);
    }

    private void configureGuard() {
        // Overrides the base values from createAttributes for guards only. It is reapplied on
        // load.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(48.0D);
        getAttribute(Attributes.ARMOR).setBaseValue(6.0D);
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(2.0D);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.45D);
    }

    /**
     * Fills only empty hands, so a held item is not replaced. Each piece has a 5% drop chance.
     */
    private void equipGuardIfMissing() {
        if (getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
            setDropChance(EquipmentSlot.MAINHAND, 0.05F);
        }
        if (getOffhandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            setDropChance(EquipmentSlot.OFFHAND, 0.05F);
        }
    }

    /**
     * Shared defaults for all roles; configureGuard raises health, armour and knockback resistance
     * for guards.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    public ToconRole role() {
        return role;
    }

    int storedSeedCount() {
        return storedSeeds;
    }

    /**
     * Purifying mobs are excluded from threat scans and combat targets.
     */
    public boolean isRecovering() {
        return services.isPurifying();
    }

    private boolean usesEmergencyBlade() {
        return role == ToconRole.FORAGER || role == ToconRole.SCOUT;
    }

    /**
     * Runs every server tick for foragers and scouts. It hands out a wooden sword with drop chance
     * 0 while danger lasts and the mob is visible. When danger ends it removes only a wooden
     * sword, so any other main-hand item is kept.
     */
    private void updateEmergencyBlade() {
        if (!usesEmergencyBlade()) return;
        boolean armed = dangerTicks > 0 && !isCamouflaged();
        if (armed && getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_SWORD));
            setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            if (level() instanceof ServerLevel world) {
                world.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 0.7D, getZ(),
                        5, 0.22D, 0.22D, 0.22D, 0.03D);
            }
        } else if (!armed && getMainHandItem().is(Items.WOODEN_SWORD)) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    /**
     * Order matters: feeding is tried first and is allowed only for calm, idle, non-corrupted
     * mobs. Next come services, where null means not handled, and last the forager trade screen.
     * The client side returns SUCCESS without opening anything.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        InteractionResult fed = foodAttraction.feed(this, player, hand,
                role != ToconRole.CORRUPTED && dangerTicks == 0 && action.equals("idle"));
        if (fed != InteractionResult.PASS) return fed;
        InteractionResult service = services.interact(player, hand);
        if (service != null) return service;
        if (role == ToconRole.FORAGER && !isCamouflaged() && isAlive()) {
            if (!level().isClientSide() && getTradingPlayer() == null) {
                setTradingPlayer(player);
                openTradingScreen(player, Component.translatable("merchant.valdeno.collector"), 1);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override public void setTradingPlayer(Player player) { this.tradingPlayer = player; }
    @Override public Player getTradingPlayer() { return tradingPlayer; }
    /**
     * Built lazily with four fixed offers (max uses 6, 6, 5 and 6, xp 1 each, no price
     * multiplier). Save and load address uses by list index, so this order must stay stable.
     */
    @Override public MerchantOffers getOffers() {
        if (collectorOffers == null) {
            collectorOffers = new MerchantOffers();
            collectorOffers.add(new MerchantOffer(new ItemCost(Items.WHEAT_SEEDS, 24), new ItemStack(Items.OAK_SAPLING, 2), 6, 1, 0.0f));
            collectorOffers.add(new MerchantOffer(new ItemCost(Items.SWEET_BERRIES, 16), new ItemStack(Items.MOSS_CARPET, 4), 6, 1, 0.0f));
            collectorOffers.add(new MerchantOffer(new ItemCost(Items.OAK_LOG, 8), new ItemStack(Items.MOSS_BLOCK, 3), 5, 1, 0.0f));
            collectorOffers.add(new MerchantOffer(new ItemCost(Items.PUMPKIN_SEEDS, 16), new ItemStack(Items.BONE_MEAL, 2), 6, 1, 0.0f));
        }
        return collectorOffers;
    }
    @Override public void overrideOffers(MerchantOffers offers) { this.collectorOffers = offers; }
    /**
     * Accumulates trade xp, which is persisted for foragers. The sound plays on the server only.
     */
    @Override public void notifyTrade(net.minecraft.world.item.trading.MerchantOffer offer) {
        collectorTradeXp += offer.getXp();
        if (!level().isClientSide()) playSound(SoundEvents.VILLAGER_YES, 0.7F, 1.25F);
    }
    @Override public void notifyTradeUpdated(ItemStack stack) { }
    @Override public int getVillagerXp() { return collectorTradeXp; }
    @Override public void overrideXp(int xp) { collectorTradeXp = xp; }
    @Override public boolean showProgressBar() { return false; }
    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
    @Override public boolean isClientSide() { return level().isClientSide(); }
    /**
     * Keeps the trade screen open only for a live, visible forager with the player within 8 blocks
     * (64 squared).
     */
    @Override public boolean stillValid(Player player) {
        return role == ToconRole.FORAGER && isAlive() && !isCamouflaged() && player.distanceToSqr(this) <= 64.0D;
    }

    public String getVisualAction() {
        return entityData.get(ACTION);
    }

    /**
     * Reads the synced value, so it also works on the client. Only the three fully concealed
     * stages count; camouflage_enter and camouflage_emerge do not, so those stages still take
     * damage and can be pushed.
     */
    public boolean isCamouflaged() {
        String value = getVisualAction();
        return value.equals("hide") || value.equals("camouflage_settle") || value.equals("camouflage_release");
    }

    /**
     * A negative value (default -1) means the mob is not part of a tree.
     */
    public int getTreeLevel() {
        return entityData.get(TREE_LEVEL);
    }

    public boolean hasTreeCrown() {
        return entityData.get(TREE_CROWN);
    }

    void treeLevel(int level) {
        entityData.set(TREE_LEVEL, level);
    }

    void treeCrown(boolean crown) {
        entityData.set(TREE_CROWN, crown);
    }

    /**
     * Calm check shared by the gathering and tree checks below.
     */
    boolean safeForGathering() {
        return role != ToconRole.CORRUPTED && dangerTicks == 0 && combatTarget == null && isAlive();
    }

    /**
     * Additionally requires AI on, an idle action, no seed or craft target, and a tree level below
     * 0.
     */
    boolean availableForGathering() {
        return !isNoAi() && safeForGathering() && action.equals("idle")
                && seedTarget == null && craftTarget == null && getTreeLevel() < 0;
    }

    boolean availableForTree() {
        return role != ToconRole.GUARD && availableForGathering() && !tree.isJoining() && !ritual.hasClaim();
    }

    /**
     * Stops movement and clears the route cooldown, so the next routeTo is not blocked.
     */
    void resetRoute() {
        BlockCamouflage.freeze(this);
        routeCooldown = 0;
    }

    /**
     * Only lengthens the cooldown, to at least 100 ticks; a longer remaining cooldown is kept.
     */
    void restAfterGathering() {
        workCooldown = Math.max(workCooldown, 100);
    }

    /**
     * Tree forming and campfire joining run only on the server; the client gets false.
     */
    public boolean tryFormTree() {
        return level() instanceof ServerLevel world && tree.startRoot(world);
    }

    public boolean tryJoinCampfire(BlockPos fire) {
        return level() instanceof ServerLevel world && ritual.join(world, fire);
    }

    public BlockPos getAssignedCampfire() { return assignedCampfire; }

    /**
     * Rejects positions in unloaded chunks or blocks outside the hearth tag. On success the
     * campfire also becomes home and the mob stops despawning.
     */
    public boolean assignCampfire(BlockPos fire) {
        if (!level().hasChunkAt(fire)
                || !level().getBlockState(fire).is(RitualHearths.TAG)) return false;
        assignedCampfire = fire.immutable();
        home = fire.immutable();
        campResident = true;
        setPersistenceRequired();
        return true;
    }

    /**
     * floorMod keeps the day phase in 0..23999 even for a negative clock. For example, a clock of
     * 37000 gives 13000, which is bedtime, while 23000 is not.
     */
    static boolean treeBedtime(ServerLevel world) {
        long time = Math.floorMod(world.getOverworldClockTime(), 24000);
        return time >= 13000 && time < 23000;
    }

    /**
     * Caps the remaining hide at 20 ticks, so finish soon decides whether to release.
     */
    void wakeFromTree() {
        if (action.equals("hide")) actionTicks = Math.min(actionTicks, 20);
    }

    /**
     * Runs at most once per 100 ticks. An assigned campfire is dropped only when its chunk is
     * loaded and the block has lost the tag, so an unloaded chunk keeps the assignment. Without
     * one, only camp residents scan a 25x7x25 box around home for the nearest tagged block.
     */
    private void updateCampfire(ServerLevel world) {
        if (campSearchCooldown > 0) { campSearchCooldown--; return; }
        campSearchCooldown = 100;
        if (assignedCampfire != null) {
            if (world.hasChunkAt(assignedCampfire)
                    && !world.getBlockState(assignedCampfire).is(RitualHearths.TAG)) {
                assignedCampfire = null;
            }
            return;
        }
        if (!campResident) return;
        // Only squared distances below 145 count, which is about 12 blocks. For example (12,0,0)
        // gives 144 and qualifies, while (12,0,1) gives 145 and is skipped.
        BlockPos closest = null; double distance = 145.0D;
        BlockPos center = getHome();
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-12, -3, -12), center.offset(12, 3, 12))) {
            double current = center.distSqr(pos);
            if (current < distance && world.hasChunkAt(pos)
                    && world.getBlockState(pos).is(RitualHearths.TAG)) {
                closest = pos.immutable(); distance = current;
            }
        }
        if (closest != null) assignCampfire(closest); else campSearchCooldown = 1200;
    }

    /**
     * Without a campfire it walks to home. With one, it tries standing spots 3 blocks north,
     * south, east, then west of the fire, each needing a loaded chunk, a sturdy floor and room for
     * the hitbox. If every side fails, routing pauses for 40 ticks.
     */
    private void routeHome(double speed, int interval) {
        if (assignedCampfire == null) { routeTo(Vec3.atBottomCenterOf(getHome()), speed, interval); return; }
        for (Direction direction : new Direction[] {
                Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            BlockPos pos = assignedCampfire.relative(direction, 3);
            Vec3 target = Vec3.atBottomCenterOf(pos);
            if (level().hasChunkAt(pos)
                    && level().getBlockState(pos.below()).isFaceSturdy(
                            level(), pos.below(), Direction.UP)
                    && level().noCollision(this,
                            getType().getDimensions().makeBoundingBox(target))) {
                if (routeTo(target, speed, interval)) return;
                // let the next side try right away
                routeCooldown = 0;
            }
        }
        routeCooldown = 40;
    }

    BlockPos getRootBed() { return restingGround.position(); }
    /**
     * Falls back to the current position when no home is set, so home-distance checks then read 0.
     */
    public BlockPos getHome() { return home == null ? blockPosition() : home; }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The hitbox shrinks or grows to the camouflage size while concealed.
        return isCamouflaged() ? BlockCamouflage.DIMENSIONS : super.getDefaultDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Any action change can change the hitbox, so dimensions are refreshed and the feet
        // position is put back afterwards to stop the resize from shifting the mob.
        if (ACTION.equals(data)) { Vec3 feet = position(); refreshDimensions(); setPos(feet); }
    }

    /**
     * Jumps straight to "hide" without the enter animation. It needs a successful anchor unless
     * the mob is already concealed, and the duration is clamped to 1..1200.
     */
    public boolean tryCamouflage(int ticks) {
        if (!isCamouflaged() && !BlockCamouflage.anchor(this)) return false;
        begin("hide", Mth.clamp(ticks, 1, 1200));
        return true;
    }

    /**
     * Already concealed: it only extends the hide timer. Otherwise it anchors, remembers the hold
     * length and plays the 32-tick camouflage_enter, and finish then chains settle and hide.
     */
    public boolean startCamouflage(int ticks) {
        if (isCamouflaged()) { actionTicks = Math.max(actionTicks, Mth.clamp(ticks, 1, 1200)); return true; }
        if (!BlockCamouflage.anchor(this)) return false;
        concealHoldTicks = Mth.clamp(ticks, 1, 1200);
        begin("camouflage_enter", 32);
        return true;
    }

    /**
     * While concealed the mob behaves like a block: not pushable, solid to others, and ignoring
     * fluid push, push and knockback.
     */
    @Override public boolean isPushable() { return !isCamouflaged() && super.isPushable(); }
    @Override public boolean canBeCollidedWith(Entity other) { return isCamouflaged() && isAlive() && !isSpectator(); }
    @Override public boolean isPushedByFluid() { return !isCamouflaged() && super.isPushedByFluid(); }
    @Override public void push(Entity other) { if (!isCamouflaged()) super.push(other); }
    @Override public void push(double x, double y, double z) { if (!isCamouflaged()) super.push(x, y, z); }
    @Override public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean force) {
        if (!isCamouflaged()) super.knockback(strength, x, z, source, damage, force);
    }

    @Override
    public void travel(Vec3 input) {
        // Only idle, stack_rise and shield_block may move on the side that owns this entity's
        // motion. Every other action cancels horizontal velocity but keeps the vertical part, so
        // the entity can still fall.
        if (getVisualAction().equals("idle") || getVisualAction().equals("stack_rise") || getVisualAction().equals("shield_block") || !isLocalInstanceAuthoritative()) super.travel(input);
        else {
            // Movement input is replaced by zero so gravity and vertical motion still apply.
            BlockCamouflage.freeze(this);
            super.travel(Vec3.ZERO);
            setDeltaMovement(new Vec3(0.0D, getDeltaMovement().y, 0.0D));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (isCamouflaged()) {
            // Runs on both sides every tick, so a concealed mob keeps its anchored facing.
            BlockCamouflage.holdFacing(this);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: idle action, no tree (-1), no crown.
        builder.define(ACTION, "idle");
        builder.define(TREE_LEVEL, -1);
        builder.define(TREE_CROWN, false);
    }

    @Override
    protected void registerGoals() {
        // Only floating and looking are goals; all other behaviour is driven from
        // customServerAiStep. Both look goals stop while concealed so the disguise does not turn
        // its head.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 5.0F) {
            @Override public boolean canUse() { return !isCamouflaged() && super.canUse(); }
            @Override public boolean canContinueToUse() {
                return !isCamouflaged() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(8, new RandomLookAroundGoal(this) {
            @Override public boolean canUse() { return !isCamouflaged() && super.canUse(); }
            @Override public boolean canContinueToUse() {
                return !isCamouflaged() && super.canContinueToUse();
            }
        });
    }

    /**
     * Wandering needs idle, calm, no route cooldown, and being within 35 blocks of home (1225) for
     * scouts or 19 (361) for others.
     */
    private boolean canWander() {
        return !isNoAi() && action.equals("idle") && dangerTicks == 0 && routeCooldown == 0
                && blockPosition().distSqr(getHome()) <= (role == ToconRole.SCOUT ? 1225 : 361);
    }

    /**
     * Writes the synced value only when the name changes, which avoids a needless resend and
     * hitbox refresh. Calling begin with the same name still restarts the timer and clears the
     * committed flag.
     */
    public void begin(String name, int duration) {
        if (!action.equals(name)) entityData.set(ACTION, name);
        action = name; actionElapsed = 0; actionTicks = duration; actionCommitted = false; BlockCamouflage.freeze(this);
    }

    /**
     * Advances the camouflage chain: enter(32) goes to settle(6) if anchoring succeeds, otherwise
     * emerge(32); settle goes to hide(concealHoldTicks); hide goes to release(6), then emerge(32),
     * then idle. A concealed mob that is in danger or cannot unfold stays hidden in 20-tick steps.
     * Any other action ends in idle with its targets cleared.
     */
    private void finish() {
        if (action.equals("camouflage_enter")) {
            if (BlockCamouflage.anchor(this)) begin("camouflage_settle", 6);
            else begin("camouflage_emerge", 32);
            return;
        }
        if (action.equals("camouflage_settle")) { begin("hide", concealHoldTicks); return; }
        // A tree member hiding at night re-arms for 20 ticks at a time while calm, so it sleeps
        // until dawn or until something disturbs it.
        if (action.equals("hide") && getTreeLevel() >= 0 && level() instanceof ServerLevel world && treeBedtime(world) && safeForGathering()) {
            actionTicks = 20;
            return;
        }
        if (isCamouflaged() && (dangerTicks > 0 || !BlockCamouflage.canUnfold(this))) {
            if (!action.equals("hide")) begin("hide", 20);
            actionTicks = 20;
            return;
        }
        if (action.equals("hide")) {
            begin("camouflage_release", 6);
            return;
        }
        if (action.equals("camouflage_release")) {
            begin("camouflage_emerge", 32);
            return;
        }
        // Read before the reset, so finishing any non-camouflage action while in a tree also
        // leaves the tree.
        boolean leavingTree = getTreeLevel() >= 0;
        if (!action.equals("idle")) entityData.set(ACTION, "idle");
        // Clears every per-action target, so the next idle tick chooses fresh work.
        action = "idle"; actionElapsed = 0; actionTicks = 0; actionCommitted = false; blessingTarget = null; seedTarget = null; craftTarget = null; craftStation = null;
        if (leavingTree) tree.leave();
        ritual.actionFinished();
    }

    /**
     * Order per tick: bookkeeping and counters, daily trade reset, then the action countdown. A
     * finish here can free the mob for the priority chain in the same tick. After that come
     * services, sensing, stuck detection, danger handling, tree, combat, and finally idle work in
     * priority order, with the first one that claims the tick returning.
     */
    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        if (home == null) home = blockPosition().immutable();
        updateCampfire(world);
        restingGround.update(world);
        if (workCooldown > 0) workCooldown--;
        if (socialCooldown > 0) socialCooldown--;
        if (routeCooldown > 0) routeCooldown--;
        if (combatCooldown > 0) combatCooldown--;
        // Pre-decrement clears the rejection exactly on the tick the counter reaches 0.
        if (combatRetryTicks > 0 && --combatRetryTicks == 0) rejectedCombatTarget = null;
        if (dangerTicks > 0) dangerTicks--;
        updateEmergencyBlade();
        // Checked every 100 ticks. The day is the overworld clock divided by 24000, so a clock of
        // 50000 is day 2. Reaching a later day resets the uses of each offer.
        if (role == ToconRole.FORAGER && tickCount % 100 == 0) {
            int day = (int) Math.floorDiv(world.getOverworldClockTime(), 24000L);
            if (lastTradeDay == Integer.MIN_VALUE) lastTradeDay = day;
            else if (day > lastTradeDay) {
                getOffers().forEach(net.minecraft.world.item.trading.MerchantOffer::resetUses);
                lastTradeDay = day;
            }
        }
        ritual.validate(world);
        if (actionTicks > 0) {
            actionTicks--;
            actionElapsed++;
            // Fires one-shot effects before finish, so an effect due on the final tick still
            // applies.
            completeActionMarker(world);
            if (actionTicks == 0) finish();
        }
        // A camp-assigned guard that is not fighting regains 1 health every 200 ticks while within
        // 24 blocks (576) of home.
        if (role == ToconRole.GUARD && combatTarget == null && tickCount % 200 == 0
                && assignedCampfire != null && blockPosition()
                .distSqr(getHome()) <= 576.0D) heal(1.0F);
        if (services.tick(world)) return;
        // Offsetting by entity id spreads the 20-tick scans of many mobs across different ticks.
        if ((tickCount + getId()) % 20 == 0) sense(world);

        if ((action.startsWith("camouflage_") || action.equals("stack_rise")) && tickCount % 4 == 0) {
            world.sendParticles(GuardianParticles.LEAF_WISP, getX(), getY() + 0.55D, getZ(), 2, 0.25D, 0.3D, 0.25D, 0.015D);
            world.sendParticles(GuardianParticles.OAK_SPLINTER, getX(), getY() + 0.4D, getZ(), 1, 0.2D, 0.25D, 0.2D, 0.025D);
        }
        // Every 40 ticks while navigating, a move of less than 0.03 squared (about 0.17 blocks)
        // adds 40. Two such checks in a row reach 80, which stops the route for 35 ticks and
        // pauses idle work for at least 30.
        if (getNavigation().isDone()) { lastLocation = null; stuckTicks = 0; }
        else if (tickCount % 40 == 0) {
            Vec3 now = position();
            stuckTicks = lastLocation != null && now.distanceToSqr(lastLocation) < 0.03D ? stuckTicks + 40 : 0;
            lastLocation = now;
            if (stuckTicks >= 80) {
                BlockCamouflage.freeze(this);
                routeCooldown = 35; stuckTicks = 0;
                if (action.equals("idle")) workCooldown = Math.max(workCooldown, 30);
            }
        }
        // Foragers and scouts stand and fight only a valid target within 4 blocks (16) while above
        // 35% health. Otherwise they flee or hide. Danger claims the whole tick for these roles.
        if (dangerTicks > 0 && role != ToconRole.GUARD && role != ToconRole.CORRUPTED) {
            tree.cancelJoining();
            if (usesEmergencyBlade() && validCombatTarget(combatTarget)
                    && distanceToSqr(combatTarget) <= 16.0D && getHealth() > getMaxHealth() * 0.35F) {
                fightDefensively(world);
            } else fleeOrHide();
            return;
        }
        if (tree.tick(world)) return;
        // Passive actions are cut short as soon as a guard or corrupted mob has a valid target, so
        // fightDefensively below can take over.
        if ((role == ToconRole.GUARD || role == ToconRole.CORRUPTED) && validCombatTarget(combatTarget)
                && (action.equals("guard") || action.equals("observe") || action.equals("greet")
                        || action.equals("listen_forest"))) finish();
        if ((role == ToconRole.GUARD || role == ToconRole.CORRUPTED) && fightDefensively(world)) return;
        // Any running non-idle action holds the mob still and blocks the idle work below.
        if (!action.equals("idle")) {
            BlockCamouflage.freeze(this);
            return;
        }
        // Only follows players near home: within 12 blocks with a campfire, 24 without. It is
        // skipped during bedtime, ritual claims and trading.
        if (foodAttraction.tick(world, this,
                role != ToconRole.CORRUPTED && dangerTicks == 0 && !ritual.hasClaim()
                        && !treeBedtime(world) && getTradingPlayer() == null, 0.85D,
                player -> player.blockPosition().distSqr(getHome()) <= (assignedCampfire != null ? 144 : 576))) return;
        if (restingGround.rest(world)) return;
        if (role == ToconRole.FORAGER && tickSeedCollection()) return;
        if (role == ToconRole.ARTISAN && tickCrafting(world)) return;
        if (tree.tryGather(world)) return;
        // at bedtime the ritual only runs when it already holds a claim
        if ((!treeBedtime(world) || ritual.hasClaim()) && ritual.tick(world)) return;
        if (curiosity.tick(world)) return;
        // A full forager (8 seeds) drops its load within 3 blocks (9) of home. The count resets
        // only if the item spawned, but the 180-tick cooldown applies either way. The deposit tag
        // keeps foragers from collecting it again.
        if (role == ToconRole.FORAGER && storedSeeds >= 8) {
            if (blockPosition().distSqr(getHome()) <= 9.0D) {
                if (workCooldown == 0) {
                    ItemEntity deposit = new ItemEntity(world, getX(), getY() + 0.4D, getZ(),
                            new ItemStack(Items.WHEAT_SEEDS, storedSeeds));
                    deposit.addTag(SEED_DEPOSIT_TAG);
                    if (world.addFreshEntity(deposit)) storedSeeds = 0;
                    workCooldown = 180;
                }
            } else if (routeCooldown == 0) routeHome(1.0D, 40);
            return;
        }
        // Roughly a 1-in-8 chance per eligible tick while rain falls on the mob.
        if (role != ToconRole.GUARD && workCooldown == 0 && world.isRainingAt(blockPosition()) && random.nextInt(8) == 0) {
            begin("rain_dance", 80);
            workCooldown = 260 + random.nextInt(240);
            return;
        }
        // Waits until the mob has been ticking for 400 ticks before bedtime sleep is allowed.
        if (role != ToconRole.GUARD && workCooldown == 0 && treeBedtime(world) && tickCount > 400) {
            begin("sleep", 100 + random.nextInt(80));
            workCooldown = 220 + random.nextInt(140);
            return;
        }
        // Leash radius: 12 with a campfire, otherwise 44 for scouts, 26 for guards and 24 for
        // others. Beyond it the mob heads home before doing anything else.
        double maxRange = assignedCampfire != null ? 12.0D
                : role == ToconRole.SCOUT ? 44.0D : role == ToconRole.GUARD ? 26.0D : 24.0D;
        if (blockPosition().distSqr(getHome()) > maxRange * maxRange) {
            if (routeCooldown == 0) routeHome(1.0D, 65);
            return;
        }
        if (workCooldown == 0 && roleTask(world)) return;
        if (role != ToconRole.CORRUPTED && socialCooldown == 0 && getNavigation().isDone()) socialize(world);
        // Destinations must lie within 10 blocks of home with a campfire (100), otherwise within
        // 35 blocks for scouts or 19 for others, and must not fall within 2 blocks (4) of the
        // campfire. A rejected pick pauses for 30 ticks.
        if ((tickCount + getId()) % 20 == 0 && canWander() && getNavigation().isDone()) {
            Vec3 destination = LandRandomPos.getPos(this, role == ToconRole.SCOUT ? 12 : 7, 3);
            if (destination != null && BlockPos.containing(destination).distSqr(getHome()) <= (assignedCampfire != null ? 100
                            : role == ToconRole.SCOUT ? 1225 : 361)
                    && (assignedCampfire == null || BlockPos.containing(destination).distSqr(assignedCampfire) >= 4.0D)) routeTo(destination, 0.7D, 100 + random.nextInt(65));
            else routeCooldown = 30;
        }
    }

    /**
     * Respects the route cooldown and refuses unloaded chunks and paths that do not reach the
     * target. It returns whether movement started, and sets the cooldown to the interval on
     * success or 40 on failure.
     */
    boolean routeTo(Vec3 destination, double speed, int interval) {
        if (routeCooldown > 0) return false;
        BlockPos pos = BlockPos.containing(destination);
        Path path = level().hasChunkAt(pos) ? getNavigation().createPath(pos, 0) : null;
        boolean moved = path != null && path.canReach() && getNavigation().moveTo(path, speed);
        routeCooldown = moved ? interval : 40; return moved;
    }

    /**
     * Corrupted mobs lock onto the nearest visible player within 12 blocks who is in survival mode
     * and not rejected. Other roles pick the nearest visible enemy (excluding creepers and
     * purifying mobs) within 16, 14 or 10 blocks by role. Scouts and guards spread the alert to
     * guards and guardians. Non-guards raise an alarm for themselves (135 ticks) and for non-guard
     * mobs within 12 blocks (90 ticks).
     */
    private void sense(ServerLevel world) {
        if (role == ToconRole.CORRUPTED) {
            if (!validCombatTarget(combatTarget)) {
                combatTarget = world.getNearestPlayer(getX(), getY(), getZ(), 12.0D,
                        player -> player instanceof Player currentPlayer && !currentPlayer.isCreative()
                                && !currentPlayer.isSpectator() && !currentPlayer.getUUID().equals(rejectedCombatTarget)
                                && hasLineOfSight(currentPlayer));
            }
            return;
        }
        // Skips the scan while already fleeing, or while a guard is already engaged.
        if ((dangerTicks > 0 && role != ToconRole.GUARD && role != ToconRole.CORRUPTED)
                || (role == ToconRole.GUARD && validCombatTarget(combatTarget))) return;
        LivingEntity closest = null;
        int radius = role == ToconRole.GUARD ? 16 : role == ToconRole.SCOUT ? 14 : 10;
        double distance = radius * radius;
        for (LivingEntity monster : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                e -> e instanceof Enemy && !(e instanceof Creeper)
                        && !(e instanceof ToconEntity tocon && tocon.isRecovering())
                        && e.isAlive() && hasLineOfSight(e) && !e.getUUID().equals(rejectedCombatTarget))) {
            double d = distanceToSqr(monster);
            if (d < distance) { distance = d; closest = monster; }
        }
        if (closest == null) return;
        if (role == ToconRole.SCOUT || role == ToconRole.GUARD) {
            for (ToconEntity sentry : world.getEntitiesOfClass(ToconEntity.class,
                    getBoundingBox().inflate(22.0D), e -> e.isAlive() && !e.isNoAi()
                            && e.role == ToconRole.GUARD)) sentry.alertGuard(closest);
            for (RootGuardianEntity guardian : world.getEntitiesOfClass(
                    RootGuardianEntity.class, getBoundingBox().inflate(24.0D), e -> e.isAlive())) guardian.alert(closest);
        }
        if (role == ToconRole.GUARD) { alertGuard(closest); return; }
        if (usesEmergencyBlade()) combatTarget = closest;
        alarm(closest.position(), 135);
        for (ToconEntity other : world.getEntitiesOfClass(ToconEntity.class,
                getBoundingBox().inflate(12.0D), e -> e != this && e.isAlive() && !e.isNoAi()
                        && e.role != ToconRole.GUARD)) other.alarm(closest.position(), 90);
    }

    /**
     * Ignores dead threats, roles that cannot fight, and threats no closer than a live current
     * target. Taking a new target clears any rejection. Blade users get at least 140 danger ticks,
     * and passive guard or scout actions are ended so combat starts at once.
     */
    void alertGuard(LivingEntity threat) {
        if (threat == null || !threat.isAlive()
                || !(role == ToconRole.GUARD || usesEmergencyBlade())
                || (combatTarget != null && combatTarget.isAlive()
                        && distanceToSqr(threat) >= distanceToSqr(combatTarget))) return;
        combatTarget = threat;
        rejectedCombatTarget = null; combatRetryTicks = 0; combatPathFailures = 0;
        if (usesEmergencyBlade()) dangerTicks = Math.max(dangerTicks, 140);
        if (action.equals("guard") || action.equals("observe") || action.equals("greet")
                || action.equals("scout")) finish();
    }

    /**
     * Guards and corrupted mobs ignore alarms. Others extend danger, drop seed and craft work, and
     * play "scared" for 30 ticks unless they are already hiding.
     */
    private void alarm(Vec3 location, int duration) {
        if (role == ToconRole.GUARD || role == ToconRole.CORRUPTED) return;
        threatLocation = location;
        dangerTicks = Math.max(dangerTicks, duration);
        seedTarget = null; craftTarget = null; craftStation = null;
        if (!action.equals("scared") && !isCamouflaged() && !action.startsWith("camouflage_")) begin("scared", 30);
    }

    /**
     * Waits while a camouflage stage, a running scare or hide, a current path or the route
     * cooldown is active. It prefers running to a guardian within 16 blocks but more than 3 away,
     * then a random spot up to 10 blocks from the threat, and otherwise camouflages. Hide time is
     * danger clamped to 25..65; for example 135 gives 65 and 10 gives 25.
     */
    private void fleeOrHide() {
        if (action.startsWith("camouflage_") || action.equals("scared") && actionTicks > 0 || action.equals("hide") && actionTicks > 0 || !getNavigation().isDone() || routeCooldown != 0) return;
        if (level() instanceof ServerLevel serverWorld) {
            RootGuardianEntity protector = serverWorld.getEntitiesOfClass(RootGuardianEntity.class,
                    getBoundingBox().inflate(16.0D), e -> e.isAlive()
                            && distanceToSqr(e) > 9.0D).stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            if (protector != null && getNavigation().moveTo(protector, 1.25D)) {
                routeCooldown = 35;
                // finish ends "scared", since travel only allows idle movement; without it the new
                // path would be frozen in place.
                finish(); return;
            }
        }
        Vec3 location = threatLocation == null ? position() : threatLocation;
        Vec3 target = LandRandomPos.getPosAway(this, 10, 3, location);
        if (target != null && getNavigation().moveTo(target.x, target.y, target.z, 1.3D)) {
            routeCooldown = 45;
            finish();
        } else if (!startCamouflage(Math.min(65, Math.max(dangerTicks, 25)))) {
            routeCooldown = 20;
        }
    }

    /**
     * Returns true when combat claims the tick. Non-guards below 30% health drop the target and
     * retreat home. Within about 2.9 blocks (8.4 squared) and in sight, it attacks when the
     * cooldown is 0; guards with an off-hand item otherwise shield and strafe. Beyond that it
     * chases, and four failed paths reject the target for 80 ticks.
     */
    private boolean fightDefensively(ServerLevel world) {
        if (!validCombatTarget(combatTarget)) {
            combatTarget = null; combatPathFailures = 0;
            if (action.equals("shield_block")) finish(); return false;
        }
        if (role != ToconRole.GUARD && getHealth() < getMaxHealth() * 0.3F) {
            combatTarget = null;
            if (routeCooldown == 0) routeTo(Vec3.atBottomCenterOf(home), 1.15D, 60);
            return true;
        }
        getLookControl().setLookAt(combatTarget, 30.0F, 25.0F);
        double distSq = distanceToSqr(combatTarget);
        if (action.equals("spear_attack")) { BlockCamouflage.freeze(this); return true; }
        if (distSq <= 8.4D && hasLineOfSight(combatTarget)) {
            if (combatCooldown == 0) {
                // Damage is dealt later, at elapsed tick 12, in completeActionMarker. This only
                // starts the 24-tick swing and a small forward lunge.
                begin("spear_attack", 24);
                combatCooldown = role == ToconRole.GUARD ? 26 : 34;
                Vec3 lunge = combatTarget.position().subtract(position());
                double horiz = Math.hypot(lunge.x, lunge.z);
                if (horiz > 0.05D && onGround())
                    setDeltaMovement(lunge.x / horiz * 0.25D, 0.14D, lunge.z / horiz * 0.25D);
            } else if (role == ToconRole.GUARD && !getOffhandItem().isEmpty()) {
                if (!action.equals("shield_block")) begin("shield_block", 10);
                // The strafe side flips every 24 ticks; with id 0, ticks 0..23 go +0.28 and 24..47
                // go -0.28. Closer than about 1.8 blocks (3.2 squared) the guard also backs off.
                float strafeDir = ((tickCount + getId() * 7) / 24 % 2 == 0) ? 0.28F : -0.28F;
                getMoveControl().strafe(distSq < 3.2D ? -0.22F : 0.0F, strafeDir);
            } else BlockCamouflage.freeze(this);
            return true;
        }
        if (action.equals("shield_block")) finish();
        if (routeCooldown == 0) {
            double speed = role == ToconRole.GUARD ? 1.24D : 1.14D;
            if (routeTo(combatTarget.position(), speed, 12)) combatPathFailures = 0;
            else if (++combatPathFailures >= 4) {
                rejectedCombatTarget = combatTarget.getUUID(); combatRetryTicks = 80;
                combatTarget = null; combatPathFailures = 0; BlockCamouflage.freeze(this);
            }
        }
        return true;
    }

    /**
     * Corrupted mobs accept survival players only. Other roles accept non-creeper enemies, plus
     * the current target itself if it is not a tocon, a guardian or a creative or spectator
     * player, which keeps retaliation targets valid. All targets must also be alive, on this
     * level, within 22 blocks (484), with this mob within 40 blocks of home (1600); guards also
     * need the target within 40 blocks of home.
     */
    private boolean validCombatTarget(LivingEntity target) {
        return target != null && (role == ToconRole.CORRUPTED
                ? target instanceof Player player && !player.isCreative()
                : target instanceof Enemy && !(target instanceof Creeper)
                        || (!(target instanceof ToconEntity) && !(target instanceof RootGuardianEntity)
                                && !(target instanceof Player p && (p.isCreative() || p.isSpectator()))
                                && target == combatTarget))
                && target.isAlive() && !target.isSpectator()
                && !(target instanceof ToconEntity tocon && tocon.isRecovering())
                && target.level() == level() && distanceToSqr(target) <= 484.0D
                && blockPosition().distSqr(getHome()) <= 1600.0D
                && (role != ToconRole.GUARD || target.blockPosition().distSqr(getHome()) <= 1600.0D);
    }

    private boolean seedIngredient(ItemStack stack) { return stack.is(Items.WHEAT_SEEDS); }

    /**
     * Gives up when full, when the target is a deposit, or when it is unavailable within 12
     * blocks, freeing routing and pausing 40 ticks. Within 1.6 it starts the 76-tick gather,
     * taking one seed at tick 52; a failed route pauses work 80 ticks.
     */
    private boolean tickSeedCollection() {
        if (seedTarget == null) return false;
        if (storedSeeds >= 8 || seedTarget.entityTags().contains(SEED_DEPOSIT_TAG)
                || !CreatureForaging.available(this, seedTarget, this::seedIngredient, 12.0D)) {
            seedTarget = null; BlockCamouflage.freeze(this); routeCooldown = 0;
            workCooldown = Math.max(workCooldown, 40); return false;
        }
        getLookControl().setLookAt(seedTarget, 20.0F, 15.0F);
        if (CreatureForaging.inReach(this, seedTarget, this::seedIngredient, 1.6D)) begin("gather", 76);
        else if (routeCooldown == 0 && !routeTo(seedTarget.position(), 0.85D, 25)) {
            seedTarget = null; workCooldown = 80;
        }
        return true;
    }

    /**
     * Requires at least 4 logs, the amount one craft consumes.
     */
    private static boolean craftIngredient(ItemStack stack) {
        return stack.is(ItemTags.LOGS) && stack.getCount() >= 4;
    }

    /**
     * Needs a loaded crafting table, the mob-griefing rule on, and a clear line from the eyes
     * whose first block hit is the table itself.
     */
    private boolean validCraftStation(ServerLevel world) {
        if (craftStation == null || !world.hasChunkAt(craftStation)
                || !world.getBlockState(craftStation).is(Blocks.CRAFTING_TABLE)
                || !world.getGameRules().get(GameRules.MOB_GRIEFING)) return false;
        BlockHitResult hit = world.clip(new ClipContext(getEyePosition(), Vec3.atCenterOf(craftStation),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getBlockPos().equals(craftStation);
    }

    /**
     * Drops the job if the station becomes invalid, the logs become unavailable within 10 blocks,
     * or the logs drift more than 3 blocks (9) from the station. In reach (1.8) it begins a
     * 64-tick craft and pauses work for 600 ticks.
     */
    private boolean tickCrafting(ServerLevel world) {
        if (craftTarget == null) return false;
        if (!validCraftStation(world) || !CreatureForaging.available(this, craftTarget,
                ToconEntity::craftIngredient, 10.0D) || craftTarget.blockPosition().distSqr(craftStation) > 9.0D) {
            craftTarget = null; craftStation = null; BlockCamouflage.freeze(this); routeCooldown = 0; return false;
        }
        getLookControl().setLookAt(craftTarget, 20.0F, 15.0F);
        if (CreatureForaging.inReach(this, craftTarget, ToconEntity::craftIngredient, 1.8D)) {
            begin("craft", 64); workCooldown = 600;
        } else if (routeCooldown == 0 && !routeTo(craftTarget.position(), 0.85D, 25)) {
            craftTarget = null; craftStation = null; workCooldown = 100;
        }
        return true;
    }

    /**
     * Finds logs within 6 blocks, then the nearest table in a 9x3x9 box around them with squared
     * distance below 10. For example (3,0,0)=9 qualifies and (3,0,1)=10 does not, matching the
     * limit in tickCrafting, which then validates and starts the job.
     */
    private boolean findCraftWork(ServerLevel world) {
        if (!world.getGameRules().get(GameRules.MOB_GRIEFING)) return false;
        ItemEntity ingredient = CreatureForaging.nearest(this, 6.0D, ToconEntity::craftIngredient);
        if (ingredient == null) return false;
        BlockPos nearest = null; double best = 10.0D;
        for (BlockPos pos : BlockPos.betweenClosed(
                ingredient.blockPosition().offset(-4, -1, -4), ingredient.blockPosition().offset(4, 1, 4))) {
            double distance = pos.distSqr(ingredient.blockPosition());
            if (distance < best && world.hasChunkAt(pos)
                    && world.getBlockState(pos).is(Blocks.CRAFTING_TABLE)) { best = distance; nearest = pos.immutable(); }
        }
        if (nearest == null) return false;
        craftTarget = ingredient; craftStation = nearest; routeCooldown = 0;
        return tickCrafting(world);
    }

    /**
     * Sets a fresh 100..239 cooldown first; some branches raise it further. Returns true only when
     * a forager, artisan or elder commits to seed collection, crafting, or healing; other roles
     * start an ambient action and still return false.
     */
    private boolean roleTask(ServerLevel world) {
        workCooldown = 100 + random.nextInt(140);
        switch (role) {
            case BASE, RESIDENT -> {
                if (random.nextBoolean() && getNavigation().isDone()) begin("listen_forest", 80);
            }
            case FORAGER -> {
                if (storedSeeds >= 8) return false;
                seedTarget = world.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(6.0D),
                        entity -> !entity.entityTags().contains(SEED_DEPOSIT_TAG)
                                && CreatureForaging.available(this, entity, this::seedIngredient, 6.0D)).stream()
                        .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (seedTarget != null) { routeCooldown = 0; return tickSeedCollection(); }
            }
            case ARTISAN -> {
                if (findCraftWork(world)) return true;
                // Heals only guardians missing at least 6 health within 7 blocks and in sight. The
                // "craft" action is reused, and completeActionMarker checks the guardian before
                // any table work.
                RootGuardianEntity needsCare = world.getEntitiesOfClass(RootGuardianEntity.class,
                        getBoundingBox().inflate(7.0D), entity -> entity.isAlive()
                                && entity.getHealth() <= entity.getMaxHealth() - 6.0F && hasLineOfSight(entity))
                        .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (needsCare != null) {
                    getLookControl().setLookAt(needsCare, 25.0F, 20.0F);
                    blessingTarget = needsCare; begin("craft", 64); blessingTarget = needsCare; workCooldown = 600;
                    return true;
                } else if (getNavigation().isDone() && random.nextInt(3) == 0) begin("observe", 56);
            }
            case ELDER -> {
                RootGuardianEntity guardian = world.getEntitiesOfClass(RootGuardianEntity.class,
                        getBoundingBox().inflate(8.0D), entity -> entity.isAlive()
                                && entity.getHealth() <= entity.getMaxHealth() - 6.0F && hasLineOfSight(entity))
                        .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (guardian != null) {
                    getLookControl().setLookAt(guardian, 25.0F, 20.0F);
                    blessingTarget = guardian; begin("bless", 100); blessingTarget = guardian; workCooldown = 800;
                    return true;
                } else {
                    // Wounded neighbours missing at least 4 health are ranked by lowest health
                    // fraction, then by distance.
                    ToconEntity neighbor = world.getEntitiesOfClass(ToconEntity.class,
                            getBoundingBox().inflate(6.0D), e -> e != this && e.role != ToconRole.CORRUPTED
                                    && e.isAlive() && e.getHealth() <= e.getMaxHealth() - 4.0F
                                    && hasLineOfSight(e)).stream().min(Comparator.comparingDouble(
                                    (ToconEntity e) -> e.getHealth() / e.getMaxHealth())
                            .thenComparingDouble(this::distanceToSqr)).orElse(null);
                    if (neighbor != null) { blessingTarget = neighbor; begin("bless", 100); blessingTarget = neighbor; workCooldown = 1000; return true; }
                    else if (getNavigation().isDone() && random.nextInt(3) == 0) begin("listen_forest", 80);
                }
            }
            case GUARD -> { if (getNavigation().isDone()) begin("guard", 40); }
            case SCOUT -> { if (getNavigation().isDone()) begin("scout", 88); else workCooldown = 60; }
            case CORRUPTED -> {
                // Corrupted mobs hide for 200 ticks where light is above 11 and shudder in
                // darkness.
                if (world.getMaxLocalRawBrightness(blockPosition()) > 11) startCamouflage(200);
                else if (getNavigation().isDone()) begin("shudder", 68);
            }
        }
        return false;
    }

    /**
     * Resets the social cooldown to 500..999 whether or not anything plays. A visible guardian
     * within 5.5 blocks gets a 50% greet or celebrate. The first visible mob within 3 blocks ends
     * the search with a 50% greet. A nearby player gets a 1-in-3 greet, and otherwise there is a
     * 50% observe.
     */
    private void socialize(ServerLevel world) {
        socialCooldown = 500 + random.nextInt(500);
        RootGuardianEntity guardian = world.getEntitiesOfClass(RootGuardianEntity.class,
                getBoundingBox().inflate(5.5D), entity -> entity.isAlive() && hasLineOfSight(entity)).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (guardian != null && random.nextBoolean()) {
            getLookControl().setLookAt(guardian, 25.0F, 20.0F);
            begin(role == ToconRole.GUARD ? "greet" : "celebrate", 52);
            return;
        }
        for (ToconEntity other : world.getEntitiesOfClass(ToconEntity.class, getBoundingBox().inflate(3.0D),
                entity -> entity != this && entity.isAlive() && !entity.isNoAi()
                        && !entity.isCamouflaged() && hasLineOfSight(entity))) {
            if (random.nextBoolean()) begin("greet", 52);
            return;
        }
        Player player = world.getNearestPlayer(getX(), getY(), getZ(), 5.0D,
                currentPlayer -> !currentPlayer.isSpectator());
        if (player != null && hasLineOfSight(player) && random.nextInt(3) == 0) begin("greet", 52);
        else if (random.nextBoolean()) begin("observe", 56);
    }

    /**
     * Applies each timed action's effect once, at a fixed elapsed tick: hop at 6, ritual pulse at
     * 80, seed pickup at 52, craft or guardian heal at 48, blessing at 70, and spear hit at 12.
     * Each effect rechecks range and validity at that moment.
     */
    private void completeActionMarker(ServerLevel world) {
        if (action.equals("mimic_hop") && !actionCommitted && actionElapsed >= 6) {
            actionCommitted = true;
            // Hops only from solid ground, out of water, and with half a block of headroom.
            if (onGround() && !isInWater() && world.noCollision(this, getBoundingBox().move(0.0D, 0.5D, 0.0D))) {
                setDeltaMovement(new Vec3(0.0D, 0.32D, 0.0D));
            }
        } else if (!actionCommitted && (action.equals("ritual_dance") || action.equals("ritual_chant")) && actionElapsed >= 80) {
            actionCommitted = true;
            ritual.pulse(world);
        } else if (!actionCommitted && role == ToconRole.FORAGER && action.equals("gather") && actionElapsed >= 52) {
            actionCommitted = true;
            // Takes one seed per gather and discards the stack entity once it is empty.
            if (storedSeeds < 8 && CreatureForaging.inReach(this, seedTarget, this::seedIngredient, 1.6D)) {
                ItemStack stack = seedTarget.getItem(); stack.shrink(1); storedSeeds++;
                if (stack.isEmpty()) seedTarget.discard(); else seedTarget.setItem(stack);
            }
        } else if (!actionCommitted && role == ToconRole.ARTISAN && action.equals("craft") && actionElapsed >= 48) {
            actionCommitted = true;
            if (blessingTarget instanceof RootGuardianEntity guardian && guardian.isAlive()
                    && distanceToSqr(guardian) <= 64.0D) {
                guardian.heal(8.0F);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, guardian.getX(), guardian.getY() + 1.2D, guardian.getZ(), 10, 0.5D, 0.5D, 0.5D, 0.02D);
                playSound(SoundEvents.WOOD_PLACE, 0.85F, 1.15F);
            } else if (validCraftStation(world) && CreatureForaging.inReach(
                    this, craftTarget, ToconEntity::craftIngredient, 1.8D)) {
                ItemEntity output = new ItemEntity(world, getX(), getY() + 0.4D, getZ(), new ItemStack(ValdenoItems.FOREST_RESIN));
                output.setDefaultPickUpDelay();
                // Logs are consumed only if the resin item actually spawned.
                if (world.addFreshEntity(output)) {
                    ItemStack stack = craftTarget.getItem(); stack.shrink(4);
                    if (stack.isEmpty()) craftTarget.discard(); else craftTarget.setItem(stack);
                }
            }
        } else if (!actionCommitted && role == ToconRole.ELDER && action.equals("bless") && actionElapsed >= 70) {
            actionCommitted = true;
            if (blessingTarget != null && blessingTarget.isAlive() && distanceToSqr(blessingTarget) <= 64.0D && hasLineOfSight(blessingTarget)) {
                // Blessing heals guardians 12 and other mobs 5, within 8 blocks (64) and in sight.
                float healAmount = blessingTarget instanceof RootGuardianEntity ? 12.0F : 5.0F;
                blessingTarget.heal(healAmount);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, blessingTarget.getX(), blessingTarget.getY() + 1.0D, blessingTarget.getZ(), 12, 0.45D, 0.55D, 0.45D, 0.02D);
            }
        } else if (!actionCommitted && (role == ToconRole.GUARD || role == ToconRole.CORRUPTED
                || usesEmergencyBlade()) && action.equals("spear_attack") && actionElapsed >= 12) {
            actionCommitted = true;
            if (validCombatTarget(combatTarget) && distanceToSqr(combatTarget) <= 9.0D && hasLineOfSight(combatTarget)) {
                // Foragers, scouts and corrupted mobs hit for 3.5 and guards for 7. Only a
                // successful hit plays the sound and gives the guard's 0.38 horizontal shove.
                float dmg = usesEmergencyBlade() ? 3.5F
                        : (role == ToconRole.CORRUPTED ? 3.5F : 7.0F);
                if (combatTarget.hurtServer(world, world.damageSources().mobAttack(this), dmg)) {
                    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.85F, 1.05F);
                    if (role == ToconRole.GUARD) {
                        Vec3 push = combatTarget.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
                        if (push.lengthSqr() > 1.0E-4D) {
                            push = push.normalize().scale(0.38D);
                            combatTarget.push(push.x, 0.16D, push.z);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel world, DamageSource source) {
        super.dropAllDeathLoot(world, source);
        // Carried seeds drop as a tagged deposit only when the mob-drops rule allows it.
        if (storedSeeds > 0 && world.getGameRules().get(GameRules.MOB_DROPS)) {
            ItemEntity deposit = new ItemEntity(world, getX(), getY() + 0.3D, getZ(), new ItemStack(Items.WHEAT_SEEDS, storedSeeds));
            deposit.addTag(SEED_DEPOSIT_TAG);
            world.addFreshEntity(deposit);
            storedSeeds = 0;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Concealed mobs take no damage except from sources that bypass invulnerability.
        if (isCamouflaged() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // A guard holding a shield, in shield_block or guard, blocks attackers roughly in front of
        // it. A dot product above 0.15 means within about 81 degrees of its look direction.
        if (role == ToconRole.GUARD && getOffhandItem().is(Items.SHIELD)
                && (action.equals("shield_block") || action.equals("guard"))
                && source.getEntity() instanceof LivingEntity attacker
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && attacker.position().subtract(position()).normalize()
                .dot(getLookAngle()) > 0.15D) {
            // Blocked damage drops to 20%, but armour-bypassing damage is not reduced. The counter
            // cooldown is capped at 6 so a riposte follows quickly.
            amount *= source.is(DamageTypeTags.BYPASSES_ARMOR) ? 1.0F : 0.2F;
            playSound(SoundEvents.SHIELD_BLOCK.value(), 0.9F, 1.0F);
            Vec3 recoil = attacker.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            if (recoil.lengthSqr() > 1.0E-4D) {
                recoil = recoil.normalize().scale(0.32D);
                attacker.push(recoil.x, 0.12D, recoil.z);
            }
            combatCooldown = Math.min(combatCooldown, 6);
        }
        boolean hit = super.hurtServer(world, source, amount);
        if (hit && source.getEntity() instanceof LivingEntity attacker) {
            // A landed hit from a living attacker alerts guardians within 28 blocks and guard mobs
            // within 24.
            for (RootGuardianEntity guardian : world.getEntitiesOfClass(RootGuardianEntity.class, getBoundingBox().inflate(28.0D), entity -> entity.isAlive())) guardian.alert(attacker);
            for (ToconEntity sentry : world.getEntitiesOfClass(ToconEntity.class, getBoundingBox().inflate(24.0D), entity -> entity != this && entity.isAlive() && !entity.isNoAi() && entity.role == ToconRole.GUARD)) sentry.alertGuard(attacker);
        }
        if (hit) {
            services.interrupt(world); curiosity.interrupt();
        }
        if (hit && isAlive() && source.getEntity() instanceof LivingEntity attacker) {
            // Guards and blade users fight back unless the attacker is a tocon, a guardian or a
            // creeper, and corrupted mobs fight back against players. Every other case goes to
            // alarm, which guards and corrupted mobs ignore.
            if ((role == ToconRole.GUARD || usesEmergencyBlade()) && !(attacker instanceof ToconEntity || attacker instanceof RootGuardianEntity || attacker instanceof Creeper) || role == ToconRole.CORRUPTED && attacker instanceof Player) alertGuard(attacker);
            else alarm(attacker.position(), 160);
        }
        return hit;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) { return role == ToconRole.CORRUPTED; }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        services.save(view);
        if (role == ToconRole.GUARD) {
            // Flags that guard gear was handled, so loading does not re-equip hands the player
            // emptied.
            view.putBoolean("ToconGuardEquipmentV1", true);
        }
        if (home != null) {
            view.putInt("ToconHomeX", home.getX());
            view.putInt("ToconHomeY", home.getY());
            view.putInt("ToconHomeZ", home.getZ());
        }
        view.putBoolean("ToconCampResident", campResident);
        restingGround.save(view);
        if (assignedCampfire != null) {
            view.putInt("ToconCampfireX", assignedCampfire.getX());
            view.putInt("ToconCampfireY", assignedCampfire.getY());
            view.putInt("ToconCampfireZ", assignedCampfire.getZ());
        }
        view.putInt("ToconSeeds", storedSeeds);
        if (role == ToconRole.FORAGER) {
            view.putInt("ToconTradeXp", collectorTradeXp);
            view.putInt("ToconTradeDay", lastTradeDay);
            net.minecraft.world.item.trading.MerchantOffers currentOffers = getOffers();
            // Trade uses are saved by list index, matching the fixed offer order in getOffers.
            for (int i = 0; i < currentOffers.size(); i++) {
                view.putInt("ToconTradeUses" + i, currentOffers.get(i).getUses());
            }
        }
        view.putInt("ToconWorkCooldown", workCooldown);
        view.putInt("ToconSocialCooldown", socialCooldown);
        // Only camouflage survives a save: every other action is stored as idle with 0 ticks, and
        // tree level is kept only while concealed.
        view.putString("ToconAction", isCamouflaged() ? "hide" : "idle");
        view.putInt("ToconActionTicks", isCamouflaged() ? actionTicks : 0);
        view.putInt("ToconTreeLevel", isCamouflaged() ? getTreeLevel() : -1);
        view.putInt("ToconRitualCooldown", ritual.cooldown());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        if (role == ToconRole.GUARD) {
            configureGuard();
        }
        services.read(view);
        // Saves without the equipment flag get fresh guard gear for empty hands only.
        if (role == ToconRole.GUARD && !view.getBooleanOr("ToconGuardEquipmentV1", false)) {
            equipGuardIfMissing();
        }
        // A missing Y key (read as MIN_VALUE) means no home was saved. A saved campfire then
        // overrides home and marks the mob as a resident.
        if (view.getIntOr("ToconHomeY", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            home = new BlockPos(view.getIntOr("ToconHomeX", 0), view.getIntOr("ToconHomeY", 64), view.getIntOr("ToconHomeZ", 0));
        }
        campResident = view.getBooleanOr("ToconCampResident", false);
        restingGround.read(view);
        assignedCampfire = view.getIntOr("ToconCampfireY", Integer.MIN_VALUE) == Integer.MIN_VALUE ? null
                : new BlockPos(view.getIntOr("ToconCampfireX", 0), view.getIntOr("ToconCampfireY", 64), view.getIntOr("ToconCampfireZ", 0));
        if (assignedCampfire != null) {
            home = assignedCampfire; campResident = true;
        }
        campSearchCooldown = 0;
        // Clamped to the 0..8 carrying limit used by gathering and deposits.
        storedSeeds = Mth.clamp(view.getIntOr("ToconSeeds", 0), 0, 8);
        if (role == ToconRole.FORAGER) {
            collectorTradeXp = Math.max(0, view.getIntOr("ToconTradeXp", 0));
            lastTradeDay = view.getIntOr("ToconTradeDay", Integer.MIN_VALUE);
            net.minecraft.world.item.trading.MerchantOffers offers = getOffers();
            for (int i = 0; i < offers.size(); i++) {
                // Each saved count is capped at the offer's maximum and then added to that offer's
                // uses.
                int uses = Mth.clamp(view.getIntOr("ToconTradeUses" + i, 0), 0, offers.get(i).getMaxUses());
                for (int k = 0; k < uses; k++) offers.get(i).increaseUses();
            }
        }
        // The emergency sword is removed because danger always restarts at 0 after loading.
        if (usesEmergencyBlade() && getMainHandItem().is(Items.WOODEN_SWORD)) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        // Saved cooldowns are clamped to 0..2400, and a missing value gives 80.
        workCooldown = Mth.clamp(view.getIntOr("ToconWorkCooldown", 80), 0, 2400);
        socialCooldown = Mth.clamp(view.getIntOr("ToconSocialCooldown", 80), 0, 2400);
        dangerTicks = 0;
        tree.reset();
        ritual.restoreCooldown(view.getIntOr("ToconRitualCooldown", 0));
        routeCooldown = 0; stuckTicks = 0;
        combatTarget = null; combatPathFailures = 0; combatRetryTicks = 0; rejectedCombatTarget = null;
        // Forces idle and runs finish so targets are cleared and the ritual is notified. Then a
        // saved hide is restored through tryCamouflage (non-guards only), and the tree level is
        // restored only if concealment took.
        action = "idle"; entityData.set(ACTION, "idle"); finish();
        if (role != ToconRole.GUARD && view.getStringOr("ToconAction", "idle").equals("hide")) {
            tryCamouflage(Mth.clamp(view.getIntOr("ToconActionTicks", 20), 1, 1200));
        }
        if (isCamouflaged()) {
            treeLevel(Mth.clamp(view.getIntOr("ToconTreeLevel", -1), -1, 2));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller maps the synced action to an animation. Camouflage stages and hide snap
        // with 0 transition ticks; other actions blend over 4.
        controllers.add(new AnimationController<>("movement", 4, test -> {
            String animation = test.getDataOrDefault(VISUAL_ACTION, "idle");
            test.controller().setTransitionTicks(animation.startsWith("camouflage_") || animation.equals("hide") ? 0 : 4);
            if (animation.equals("hide")) {
                // Hide shows as tree_sleep at tree level 1 and as plain camouflage otherwise.
                animation = test.getDataOrDefault(VISUAL_TREE_LEVEL, -1) == 1 ? "tree_sleep" : "camouflage";
            }
            if (animation.equals("idle") && test.isMoving()) animation = "walk";
            // The listed actions use the role's own asset set; everything else uses the shared
            // "tocon" set.
            String full = animation.equals("gather") || animation.equals("craft") || animation.equals("bless")
                    || animation.equals("ritual_chant") || animation.equals("guard")
                    || animation.equals("spear_attack") || animation.equals("shield_block")
                    || animation.equals("guardian_mount")
                    || animation.equals("scout") || animation.equals("shudder")
                    ? "animation." + role.asset + "." + animation
                    : "animation.tocon." + animation;
            boolean looping = animation.equals("idle") || animation.equals("walk") || animation.equals("camouflage") || animation.equals("tree_sleep") || animation.equals("guard") || animation.equals("sleep") || animation.equals("rain_dance") || animation.equals("ritual_dance") || animation.equals("celebrate") || animation.equals("ritual_chant");
            boolean hold = animation.startsWith("camouflage_") || animation.equals("guardian_mount");
            // The L/H/P prefix keeps looping, play-and-hold and play-once builds of the same name
            // apart in the shared cache.
            String cacheKey = looping ? "L:" + full : hold ? "H:" + full : "P:" + full;
            RawAnimation sequence = ANIMATIONS.computeIfAbsent(cacheKey, key -> looping
                    ? RawAnimation.begin().thenLoop(full)
                    : hold ? RawAnimation.begin().thenPlayAndHold(full)
                    : RawAnimation.begin().thenPlay(full));
            return test.setAndContinue(sequence);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geckoCache; }
}
