/*
 * Implements a burrowing deer mob whose server behaviour is a state machine over pose strings,
 * driven from ecosystemTick. Threats make it flee, stand guard if brave, or dig in through
 * burrow_hide, burrow_wait and comprobar_peligro before emerge returns it to idle; calm periods
 * run foraging alignment and sniffing, grazing, rests and short walks. Locked poses are enforced
 * from several hooks at once: travel, aiStep, tick with its position anchor, and the push,
 * knockback and fluid overrides all drop motion. Alarms arrive through onDanger,
 * receiveEcosystemSignal, hurtServer and the periodic player and pumpkin scans, all ending in
 * reactToThreat. Many int counters form the shared state, most counted down once per ecosystemTick
 * call to gate what the next call may start.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.ValdenoMod;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.system.CreatureMemory;
import com.valdeno.entity.ecosystem.system.DeerForaging;
import com.valdeno.entity.ecosystem.system.DeerHerd;
import com.valdeno.entity.ecosystem.system.EcosystemSignals;
import com.valdeno.item.ValdenoItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Builds on the inherited ecosystem fields and helpers used throughout (danger, dangerTicks,
 * poseTicks, pathCooldown, senseCooldown, foodAttraction, pose, freeze, walkTo, nearbyThreat,
 * brightness, getEcoPose); the pose strings set through pose() are the main state this class
 * switches on.
 */
public final class BurrowDeerEntity extends EcosystemCreatureEntity {
    /**
     * Block tag that solidBurrowSoil demands for every soil sample before a burrow may start; the
     * needs update also uses it to count sniffing on such ground as grazing.
     */
    public static final TagKey<Block> BURROWABLE = TagKey.create(Registries.BLOCK, ValdenoMod.id("burrowable"));
    /**
     * Synced int role: 1 marks a herd leader and anything else a follower; leaders get a larger
     * scale, more health and speed, and always count as brave.
     */
    private static final EntityDataAccessor<Integer> HERD_ROLE = SynchedEntityData.defineId(BurrowDeerEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks a bred fawn stays a fawn; at one ecosystem call per tick, 24000 ticks is twenty
     * minutes at the standard 20 ticks per second.
     */
    private static final int GROWTH_DURATION = 24_000;
    /**
     * Length of the dig clip; finishDigging fires when burrowAnimationTicks reaches this or the
     * pose timer runs out, and every dust and sound cue during digging falls before tick 92.
     */
    private static final int BURROW_HIDE_TICKS = 92;
    /**
     * Length of the comprobar_peligro peek; when it expires the deer either retracts or emerges.
     */
    private static final int BURROW_CHECK_TICKS = 100;
    /**
     * Length of the emerge pose; its dust and sound cue fires when poseTicks reaches 37.
     */
    private static final int BURROW_EMERGE_TICKS = 80;
    /**
     * Dig-clip tick from which burrow_hide counts as protected underground, so the last 10 of the
     * 92 dig ticks already ignore damage.
     */
    private static final int BURROW_PROTECTED_AT_TICK = 82;
    /**
     * Upper bound of the random extra wait added in finishDigging; nextInt(61) gives 0 to 60
     * inclusive.
     */
    private static final int BURROW_RANDOM_EXTRA_TICKS = 60;

    /**
     * Holds home position, needs and danger records; it is written and read together with this
     * entity's save data.
     */
    private final CreatureMemory memory = new CreatureMemory();
    /**
     * trustedPlayer is the one player whose trust value is applied; feeding from anyone else
     * resets trust to 0 before adding.
     */
    private UUID trustedPlayer, herdId;
    /**
     * Mostly countdowns decremented in ecosystemTick, trust in 0..100, and bookkeeping for daily
     * life: roamFailures caps at 50, naturalWalkStarts counts walk starts for tests, and
     * sniffCooldown starts at 200 so a new deer does not forage at once.
     */
    private int trust, feedingCooldown, socialCooldown, sniffCooldown = 200,
            growthTicks, loveTicks, breedCooldown, herdCooldown,
            herdMoveCooldown, herdWaitTicks, herdWaitCooldown, failedHerdPaths,
            needsCooldown,
            dailyLifeCooldown,
            peacefulRestTicks, pathStallTicks, idleWithoutActivityTicks, foragePreparationAge, roamFailures,
            naturalWalkStarts;
    /**
     * Set by finishEmerging so the first daily-life decision is a short walk; cleared when a walk
     * starts or after roamFailures reaches 5.
     */
    private boolean needsFirstWalkAfterEmerge;
    /**
     * Label for the last decision, written to save data as WBDebugAction; no branch reads it.
     */
    private String debugLastAction = "spawn";
    /**
     * Position taken at the last stall check; moving less than about 0.28 blocks (0.08 squared)
     * over 30 path ticks counts as a stalled path.
     */
    private Vec3 lastTravelSample;
    /**
     * Set to 2 by finishEmerging; while above zero, roaming, herd following and daily life are
     * blocked so the deer settles first.
     */
    private int recoveryAfterEmerging;
    /**
     * Forage gate: 180 plus up to 179 at construction, 900 to 1599 after a finished forage,
     * clamped to 0..1600 on load.
     */
    private int lastForageCooldown = 180;
    /**
     * hideEscapeTicks gives a startled emerge 35 ticks in which it flees at once;
     * burrowEscapeCooldown of at least 360 after emerging blocks the next burrow.
     */
    private int hideEscapeTicks, burrowEscapeCooldown;
    /**
     * Grows by 10 per threat-free check every 10 game ticks, capped at 100, and resets to 0 when a
     * threat is seen; 40 is needed to peek.
     */
    private int burrowSafeTicks;
    /**
     * Counts dig-clip ticks in burrow_hide; compared with 82 for protection and 92 to finish
     * digging.
     */
    private int burrowAnimationTicks;
    /**
     * Budget that allows dust bursts during digging; set to 92 by beginBurrow and zeroed by
     * finishDigging and beginEmerging.
     */
    private int burrowDigEffectsTicks;
    /**
     * After a hit the deer runs for at most 100 ticks before it must burrow or give up.
     */
    private static final int HIT_RETREAT_LIMIT_TICKS = 100;
    /**
     * Squared distance, so the deer must get 3 blocks from where it was hit before it may burrow
     * early.
     */
    private static final double HIT_RETREAT_DISTANCE_SQ = 9.0D;
    /**
     * A burrow chosen after a hit stays shut while the attacking player is within 8 blocks.
     */
    private static final double HIT_HIDE_PLAYER_RADIUS = 8.0D;
    /**
     * hitRetreatTicks counts down the run after a hit; hitRetreatStart is where the hit landed.
     */
    private int hitRetreatTicks;
    private Vec3 hitRetreatStart;
    /**
     * Only player attackers are remembered here; other sources leave it null.
     */
    private UUID hitAttackerUuid;
    /**
     * True when the current burrow began because of a hit, so the attacker's presence keeps the
     * deer underground.
     */
    private boolean hitHideCommitted;
    /**
     * Block the deer is lining up on before sniffing; forageFacing is its yaw snapped to a
     * multiple of 90 degrees.
     */
    private BlockPos forageBlock;
    private int forageAlignmentTicks;
    private float forageFacing;
    /**
     * foraging is true only once alignment has finished and the sniff pose started;
     * lifeInitialized guards the one-time temperament, bravery and attribute setup.
     */
    private boolean foraging, brave, braveryAssigned, lifeInitialized;
    /**
     * temperament -1 means unset; temperamentName maps 1 to timid, 2 to curious and anything else
     * to calm. guardTicks is a brave deer's standoff time.
     */
    private int temperament = -1, guardTicks, guardCooldown;
    /**
     * Last sampled player position and identity, compared on the next sense tick to tell whether
     * that same player is approaching.
     */
    private Vec3 lastPlayerPosition;
    private UUID lastObservedPlayer;
    /**
     * Cooldowns and timers for player alarms, watching, pumpkin scans and panic, flee retries, and
     * the rotating slot index used by flee.
     */
    private int playerAlarmCooldown, playerWatchTicks, pumpkinScanCooldown,
            pumpkinAlarmCooldown, escapeRetryTicks, pumpkinPanicTicks, escapeAttempt;
    /**
     * The pose the watchdog last saw and how many calls it has been held, capped at 2000.
     */
    private String watchdogPose = "idle";
    private int watchdogAge;
    /**
     * Position pinned by enforceBurrowAnchor while a rooted pose lasts; burrowFacing is the yaw
     * held during burrow and emerge.
     */
    private Vec3 burrowAnchor;
    private float burrowFacing;

    /**
     * Randomised starting cooldowns keep deer spawned together from running herd updates, pumpkin
     * scans and daily-life rolls on the same tick; herdCooldown for example starts between 12 and
     * 53.
     */
    public BurrowDeerEntity(EntityType<? extends BurrowDeerEntity> type, Level world) {
        super(type, world);
        socialCooldown = 120 + random.nextInt(120);
        herdCooldown = 12 + random.nextInt(42);
        herdMoveCooldown = random.nextInt(22);
        needsCooldown = random.nextInt(100);
        dailyLifeCooldown = 10 + random.nextInt(24);
        pumpkinScanCooldown = 5 + random.nextInt(40);
        lastForageCooldown += random.nextInt(180);
    }
    /**
     * Only floating and head-turning goals are registered; the walking this class does is started
     * by its own code through navigation.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 7F, .12F)); goalSelector.addGoal(8, new RandomLookAroundGoal(this)); }
    /**
     * Registers the herd role with 0, so a new deer starts as a follower.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(HERD_ROLE, 0); }
    /**
     * One-time life setup for spawned deer; ecosystemTick runs the same block when lifeInitialized
     * is still false, and loading sets the flag so neither runs again.
     */
    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) { SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, data); if (!lifeInitialized) { lifeInitialized = true; if (temperament < 0) temperament = random.nextInt(3); assignBraveryIfNeeded(); refreshSizeAndAttributes(); } return result; }
    /**
     * Baby status comes from the growth countdown, so a deer is a fawn exactly while growthTicks
     * is above zero.
     */
    @Override public boolean isBaby() { return isFawn(); }
    public boolean isFawn() { return growthTicks > 0; }
    public boolean isHerdLeader() { return entityData.get(HERD_ROLE) == 1; }
    public UUID getHerdId() { return herdId; }
    /**
     * These accessors return fixed values, so every !isCourting() check in this class passes.
     */
    public UUID getParentId() { return null; }
    public int getBreedingCooldown() { return 0; }
    /**
     * Both the flag and the sniff pose are needed, so a deer still lining up or just finished does
     * not report as foraging.
     */
    public boolean isForaging() { return foraging && getEcoPose().equals("sniff"); }
    public boolean isCourting() { return false; }
    /**
     * A chosen forage block with foraging still false means the alignment slide is in progress.
     */
    public boolean isPreparingToForage() { return forageBlock != null && !foraging; }
    public int getManualBreedingTicks() { return 0; }
    boolean motionLockForTests() { return motionLocked(); }

    /**
     * motionLocked adds the forage preparation phase that rootedPose leaves out:
     * alignToForageBlock moves the deer itself with setPos, and an anchor would snap it back.
     */
    private boolean motionLocked() { return isPreparingToForage() || isBurrowed() || getEcoPose().equals("emerge") || getEcoPose().equals("sniff") || getEcoPose().equals("graze"); }
    private boolean rootedPose() { return isBurrowed() || getEcoPose().equals("emerge") || getEcoPose().equals("sniff") || getEcoPose().equals("graze"); }

    /**
     * Clears the path, tells the move control to wait, freezes the entity and drops any jump, so
     * neither navigation nor input moves it this tick.
     */
    private void stopLockedMovement() {
        navigation.stop();
        moveControl.setWait();
        freeze();
        setJumping(false);
    }

    /**
     * Runs on the server after each tick, pins a rooted deer to the position where the pose began
     * and drops the anchor as soon as the pose ends.
     */
    private void enforceBurrowAnchor() {
        if (!(level() instanceof ServerLevel)) return;
        if (!rootedPose()) {
            burrowAnchor = null;
            return;
        }

        stopLockedMovement();
        if (burrowAnchor == null) {
            burrowAnchor = position();
            burrowFacing = getYRot();
        }

        // Only horizontal drift counts, so gravity can still settle the deer vertically.
        double dx = getX() - burrowAnchor.x;
        double dz = getZ() - burrowAnchor.z;
        double horizontalDrift = dx * dx + dz * dz;
        // 16 is squared, so drift over 4 blocks re-roots; smaller drift, such as 0.5 blocks giving
        // 0.25, snaps the deer back to the anchor.
        if (horizontalDrift > 16D) {
            // Large drift: re-root where the entity is instead of snapping it back.
            burrowAnchor = position();
            burrowFacing = getYRot();
        } else if (horizontalDrift > 1.0E-6D) {
            setPos(burrowAnchor.x, getY(), burrowAnchor.z);
        }

        // Yaw is pinned only for burrow and emerge; sniffing holds its own facing and grazing may
        // turn freely.
        if (isBurrowed() || getEcoPose().equals("emerge")) {
            setYRot(burrowFacing);
            setYBodyRot(burrowFacing);
            setYHeadRot(burrowFacing);
        }
    }

    /**
     * Zero input still lets the inherited travel apply physics such as gravity; stopping movement
     * both before and after that call leaves navigation and the move control idle once the step is
     * done.
     */
    @Override
    public void travel(Vec3 input) {
        // Locked poses discard movement input on the authoritative side.
        if (motionLocked() && isLocalInstanceAuthoritative()) {
            stopLockedMovement();
            super.travel(Vec3.ZERO);
            stopLockedMovement();
        } else {
            super.travel(input);
        }
    }

    /**
     * The inherited AI step may set a move target, so locked poses are stopped again afterwards,
     * and forage facing is reapplied so the look goals cannot turn a deer that is lining up or
     * sniffing.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (motionLocked()) stopLockedMovement();
        if (foraging || isPreparingToForage()) holdForageFacing();
    }

    /**
     * The anchor is enforced after the full tick so any drift from this tick's movement is undone
     * before the next.
     */
    @Override
    public void tick() {
        super.tick();
        enforceBurrowAnchor();
    }

    /**
     * Caps the inherited senseCooldown at 8 after each server AI step, cutting any longer value to
     * 8.
     */
    @Override protected void customServerAiStep(ServerLevel world) { super.customServerAiStep(world); senseCooldown = Math.min(senseCooldown, 8); }
    /**
     * Daily life has its own stall detection in tickDailyLife, so the shared recovery is switched
     * off.
     */
    @Override protected boolean usesSharedNavigationRecovery() { return false; }
    /**
     * True while watching a player that has not raised danger.
     */
    public boolean isOnlyObserving() { return playerWatchTicks > 0 && dangerTicks == 0; }
    /**
     * Test hook; sniffCooldown is pushed 25 ticks past the watch so foraging cannot start during
     * it.
     */
    void setHarmlessWatchForTests(int ticks) { playerWatchTicks = ticks; sniffCooldown = Math.max(sniffCooldown, ticks + 25); }

    /** Releases poses that have been held for too long. */
    private void recoverInterruptedPose(ServerLevel world) {
        String current = getEcoPose();
        // Age counts consecutive calls in the same pose and restarts on any pose change.
        if (!current.equals(watchdogPose)) { watchdogPose = current; watchdogAge = 0; }
        else if (watchdogAge < 2000) watchdogAge++;
        if (forageBlock != null && !foraging) {
            if (++foragePreparationAge > 28) { cancelForage(); debugLastAction = "recovered_foraging_alignment"; }
        } else foragePreparationAge = 0;
        // Sniffing without the foraging flag is also released at once, since it can only finish
        // through finishForage.
        if (current.equals("sniff") && (watchdogAge > 70 || !foraging)) { cancelForage(); pose("idle", 0); }
        else if (current.equals("burrow_hide") && watchdogAge > 122) pose("burrow_wait", 60);
        else if (current.equals("comprobar_peligro") && watchdogAge > 130) pose("burrow_wait", 60);
        else if (current.equals("emerge") && watchdogAge > 110) finishEmerging();
        else if (current.equals("graze") && (watchdogAge > 65 || poseTicks == 0)) finishGrazing();
    }

    /**
     * Passes through, leaving immobility to the base class; locked poses are stopped by the other
     * overrides.
     */
    @Override protected boolean isImmobile() { return super.isImmobile(); }
    /**
     * Locked poses also ignore fluid push, knockback and entity pushes, so nothing outside
     * navigation can move a deer that is digging, emerging, sniffing or grazing.
     */
    @Override public boolean isPushedByFluid() { return !motionLocked() && super.isPushedByFluid(); }
    @Override public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean force) { if (!motionLocked()) super.knockback(strength, x, z, source, damage, force); }
    @Override public void push(Entity other) { if (!motionLocked()) super.push(other); }
    /**
     * A null id is ignored, keeping the current herd.
     */
    public void assignHerd(UUID id) { if (id != null) herdId = id; }
    public boolean waitingForHerd() { return herdWaitTicks > 0; }
    /**
     * A leader that is free to move pauses 30 to 54 ticks for followers, then cannot pause again
     * for 240 ticks.
     */
    public void waitForStragglers() { if (isHerdLeader() && herdWaitTicks <= 0 && herdWaitCooldown <= 0 && !motionLocked() && dangerTicks <= 0 && !isCourting()) { herdWaitTicks = 30 + random.nextInt(25); herdWaitCooldown = 240; navigation.stop(); debugLastAction = "herd_wait"; } }
    public CreatureMemory getCreatureMemory() { return memory; }
    /**
     * Rolled once per deer; deerBraveChance is a percentage, so 25 gives a one-in-four brave deer.
     */
    private void assignBraveryIfNeeded() { if (!braveryAssigned) { brave = random.nextInt(100) < ConfigManager.get().ecosystem.deerBraveChance; braveryAssigned = true; } }
    /**
     * Leaders count as brave whatever their roll, so they guard or flee instead of burrowing.
     */
    public boolean isBrave() { return brave || isHerdLeader(); }
    void setBraveryForTests(boolean value) { brave = value; braveryAssigned = true; }
    int naturalWalkStartsForTests() { return naturalWalkStarts; }

    int hitRetreatTicksForTests() { return hitRetreatTicks; }

    boolean waitingForHitAttackerForTests(ServerLevel world) { return hitHideCommitted && hitAttackerStillNearby(world); }
    /**
     * Test hook; the clamp keeps the value inside the three named temperaments.
     */
    void setTemperamentForTests(int value) { temperament = Mth.clamp(value, 0, 2); }
    public String courageName() { return isBrave() ? "brave" : "cautious"; }
    /**
     * An unset temperament of -1 falls to the default and reads as calm.
     */
    public String temperamentName() { return switch (temperament) { case 1 -> "timid"; case 2 -> "curious"; default -> "calm"; }; }
    /**
     * Herd members may roam on their own only when herds are off, they have no herd, they lead it,
     * or three herd paths in a row failed; a deer that needs rest does not roam.
     */
    @Override protected boolean canRoam() { return !isCourting() && !isPreparingToForage() && herdWaitTicks == 0 && peacefulRestTicks == 0 && recoveryAfterEmerging == 0 && (!ConfigManager.get().ecosystem.herdsEnabled || herdId == null || isHerdLeader() || failedHerdPaths >= 3) && super.canRoam() && (!ConfigManager.get().ecosystem.creatureNeedsEnabled || !memory.needsRest()); }
    /**
     * Attributes are refreshed only when the role changes, so repeated calls do not reset health.
     */
    public void setHerdLeader(boolean leader) { int role = leader ? 1 : 0; if (entityData.get(HERD_ROLE) != role) { entityData.set(HERD_ROLE, role); refreshSizeAndAttributes(); } }
    /**
     * Followers move only when idle, out of water, calm and off every cooldown.
     */
    public boolean canFollowHerd() { return dangerTicks == 0 && !isCourting() && !motionLocked() && getEcoPose().equals("idle") && herdMoveCooldown == 0 && peacefulRestTicks == 0 && recoveryAfterEmerging == 0 && !isInWater(); }
    /**
     * Skips when the leader is beyond 24 blocks (576 squared) or closer than 0.1 blocks, or when
     * the deer is within 2 blocks of the destination and the squared separation is under 24. A
     * leader 12 blocks away gives 144, above 100, so speed is 1.15. An unreachable path counts
     * toward failedHerdPaths, and at 3 canRoam lets the deer wander alone.
     */
    public void followHerdLeader(BurrowDeerEntity leader, Vec3 destination) { if (canFollowHerd() && leader != this && destination != null) { double separation = distanceToSqr(leader); if (separation > 24.0 * 24.0 || separation < .01 || position().distanceToSqr(destination) < 4.0 && separation < 24.0) return; double speed = separation > 10.0 * 10.0 ? 1.15 : .9; herdMoveCooldown = 28 + random.nextInt(14); Path path = navigation.createPath(BlockPos.containing(destination), 0); if (path != null && path.canReach() && navigation.moveTo(path, speed)) { debugLastAction = "follow_herd"; failedHerdPaths = 0; } else { failedHerdPaths = Math.min(5, failedHerdPaths + 1); herdMoveCooldown = 18; dailyLifeCooldown = Math.min(dailyLifeCooldown, 12); debugLastAction = "herd_path_unreachable"; } } }
    public boolean beginCourtshipWith(BurrowDeerEntity other) { return false; }
    /**
     * Fawn, leader and plain adult get scale 0.6/1.25/1.0, health 10/24/18 and speed
     * 0.28/0.25/0.23. A promoted adult going from 18 to 24 max health heals the 6 gained, and
     * health above a lowered maximum is clamped.
     */
    private void refreshSizeAndAttributes() { double scale = isFawn() ? .6 : isHerdLeader() ? 1.25 : 1.0; var size = getAttribute(Attributes.SCALE); if (size != null && Math.abs(size.getBaseValue() - scale) > .005D) size.setBaseValue(scale); var health = getAttribute(Attributes.MAX_HEALTH); if (health != null) { double oldMax = getMaxHealth(); health.setBaseValue(isFawn() ? 10 : isHerdLeader() ? 24 : 18); if (isHerdLeader() && getMaxHealth() > oldMax) heal((float) (getMaxHealth() - oldMax)); if (getHealth() > getMaxHealth()) setHealth(getMaxHealth()); } var speed = getAttribute(Attributes.MOVEMENT_SPEED); if (speed != null) speed.setBaseValue(isFawn() ? .28 : isHerdLeader() ? .25 : .23); }
    /**
     * Defaults match the plain adult values that refreshSizeAndAttributes reapplies.
     */
    public static AttributeSupplier.Builder createAttributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 18).add(Attributes.MOVEMENT_SPEED, .23).add(Attributes.FOLLOW_RANGE, 16); }
    @Override public String assetName() { return "burrow_deer"; }
    public int getTrust() { return trust; }
    /**
     * The three underground poses; emerge is not included, so a deer climbing out can be hurt and
     * reacts to hits.
     */
    public boolean isBurrowed() { String p = getEcoPose(); return p.equals("burrow_hide") || p.equals("burrow_wait") || p.equals("comprobar_peligro"); }

    /**
     * Protection starts only late in the dig clip, so a deer hit early in burrow_hide still takes
     * damage.
     */
    private boolean isProtectedUnderground() {
        String p = getEcoPose();
        return p.equals("burrow_wait") || p.equals("comprobar_peligro")
                || (p.equals("burrow_hide") && burrowAnimationTicks >= BURROW_PROTECTED_AT_TICK);
    }

    /**
     * Samples a footprint around the deer: four head-room columns ahead of it and nine soil
     * columns under the body and front. For a width of 1.0, halfWidth is 0.42 and the front
     * samples sit 1.12 blocks ahead; (-front.z, front.x) is the sideways axis used for the left
     * and right samples. Any failed sample rejects the burrow.
     */
    public boolean canBurrow() {
        if (!onGround() || isInWater()) return false;
        // The soil layer is the block under the feet.
        int groundY = blockPosition().getY() - 1;
        double halfWidth = getBbWidth() * .42D;
        Vec3 front = Vec3.directionFromRotation(0, getYRot());
        double fx = front.x * (.7D + halfWidth), fz = front.z * (.7D + halfWidth);
        return clearHeadCorridor(getX() + fx, getZ() + fz, groundY)
                && clearHeadCorridor(getX() + fx * .6D, getZ() + fz * .6D, groundY)
                && clearHeadCorridor(getX() + fx - front.z * halfWidth, getZ() + fz + front.x * halfWidth, groundY)
                && clearHeadCorridor(getX() + fx + front.z * halfWidth, getZ() + fz - front.x * halfWidth, groundY)
                && solidBurrowSoil(getX(), getZ(), groundY)
                && solidBurrowSoil(getX() - halfWidth, getZ() - halfWidth, groundY)
                && solidBurrowSoil(getX() - halfWidth, getZ() + halfWidth, groundY)
                && solidBurrowSoil(getX() + halfWidth, getZ() - halfWidth, groundY)
                && solidBurrowSoil(getX() + halfWidth, getZ() + halfWidth, groundY)
                && solidBurrowSoil(getX() + fx, getZ() + fz, groundY)
                && solidBurrowSoil(getX() + fx - front.z * halfWidth, getZ() + fz + front.x * halfWidth, groundY)
                && solidBurrowSoil(getX() + fx + front.z * halfWidth, getZ() + fz - front.x * halfWidth, groundY);
    }

    /** Checks that the sampled column is burrowable full soil resting on a full support block. */
    private boolean solidBurrowSoil(double x, double z, int groundY) {
        BlockPos soil = BlockPos.containing(x, groundY + 0.5D, z);
        BlockPos lower = soil.below();
        Level world = level();
        if (!world.isLoaded(soil) || !world.isLoaded(lower)) return false;
        BlockState top = world.getBlockState(soil), support = world.getBlockState(lower);
        return top.is(BURROWABLE) && top.isCollisionShapeFullBlock(world, soil)
                && support.isCollisionShapeFullBlock(world, lower)
                && top.getFluidState().isEmpty() && support.getFluidState().isEmpty();
    }

    /** Returns true when the selected column has no block in the deer's head space. */
    private boolean clearHeadCorridor(double x, double z, int groundY) {
        Level world = level();
        for (int y = groundY + 1; y <= groundY + 2; y++) {
            BlockPos pos = BlockPos.containing(x, y + 0.5D, z);
            if (!world.isLoaded(pos) || !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Samples the head room 0.95 blocks ahead along the snapped forage facing, the direction the
     * sniffing head points.
     */
    private boolean clearForagingHead() {
        Vec3 ahead = Vec3.directionFromRotation(0, forageFacing).scale(0.95D);
        return clearHeadCorridor(getX() + ahead.x, getZ() + ahead.z, blockPosition().getY() - 1);
    }

    /**
     * Resets rest and recovery timers so nothing pulls the deer out early, and fixes anchor and
     * facing before the 92-tick dig pose begins.
     */
    private void beginBurrow() {
        if (isBurrowed()) return;
        peacefulRestTicks = 0;
        recoveryAfterEmerging = 0;
        burrowAnchor = position();
        burrowSafeTicks = 0;
        burrowAnimationTicks = 0;
        burrowDigEffectsTicks = BURROW_HIDE_TICKS;
        burrowFacing = getYRot();
        pose("burrow_hide", BURROW_HIDE_TICKS);
        stopLockedMovement();
        if (level() instanceof ServerLevel world && ConfigManager.get().ecosystem.deerDigParticles) {
            world.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, world.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.07D, getZ(), 7, 0.22D, 0.10D, 0.22D, 0.035D);
        }
    }

    /**
     * Looks at predators within 6 blocks, scary pumpkin blocks, and the nearest non-spectator
     * player within 7 blocks; only that nearest player is assessed, as not approaching.
     */
    private boolean hasImmediateBurrowThreat(ServerLevel world) {
        if (nearbyThreat(world, 6.0D) != null) return true;
        if (ConfigManager.get().ecosystem.deerPumpkinsScareDeer && nearbyScaryPumpkin(world) != null) return true;
        Player player = world.getNearestPlayer(getX(), getY(), getZ(), 7.0D,
                e -> e instanceof Player p && !p.isSpectator());
        if (player == null) return false;
        if (ConfigManager.get().ecosystem.deerPumpkinsScareDeer && isPumpkinMask(player)) return true;
        return assessPlayer(player, false) == DeerThreatAssessment.Reaction.DANGER;
    }

    /**
     * Clearing hitHideCommitted means a later burrow will not wait on the old attacker.
     */
    private void beginEmerging(ServerLevel world, boolean startled) {
        hitHideCommitted = false;
        pose("emerge", BURROW_EMERGE_TICKS);
        burrowSafeTicks = 0;
        burrowDigEffectsTicks = 0;
        // Keep the deer from digging straight back in after emerging.
        burrowEscapeCooldown = Math.max(burrowEscapeCooldown, 360);
        // A startled or still-endangered emerge gets 35 ticks to flee once it finishes.
        if (startled || dangerTicks > 0) hideEscapeTicks = Math.max(hideEscapeTicks, 35);
        if (startled) world.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, world.getBlockState(blockPosition().below())),
                getX(), getY() + 0.20D, getZ(), 8, 0.24D, 0.12D, 0.24D, 0.06D);
    }

    /**
     * Burrow wait lasts the configured seconds minus the dig length, at least 30, plus 0 to 60
     * ticks; 10 seconds gives 200 - 92 = 108, so 108 to 168 ticks.
     */
    private void finishDigging() {
        int configured = ConfigManager.get().ecosystem.deerBurrowDurationSeconds * 20;
        pose("burrow_wait", Math.max(30, configured - BURROW_HIDE_TICKS) + random.nextInt(BURROW_RANDOM_EXTRA_TICKS + 1));
        burrowDigEffectsTicks = 0;
        debugLastAction = "burrowed_with_antler_camouflage";
    }

    /**
     * Peeking lasts 100 ticks before the deer decides to retract or come out.
     */
    private void beginDangerCheck() { pose("comprobar_peligro", BURROW_CHECK_TICKS); debugLastAction = "peeking_for_predators"; }
    /**
     * External alerts take the same path as the deer's own danger.
     */
    public void alert(Vec3 source, int ticks) { onDanger(source, ticks); }
    /** Only cautious, non-curious deer with room to dig hide from a pumpkin that is not too close. */
    private boolean canHideFromPumpkin() { return !isBrave() && temperament != 2 && burrowEscapeCooldown == 0 && danger != null && distanceToSqr(danger) >= 9.0 && canBurrow(); }
    /**
     * Burrowed deer ignore pumpkins. Otherwise panic is extended to at least 105 ticks, guard and
     * herd wait end, and flee timers are cleared so a deer that is free to move flees at 1.43 at
     * once.
     */
    void panicFromPumpkin(Vec3 source, ServerLevel world) { if (isBurrowed()) return; pumpkinPanicTicks = Math.max(pumpkinPanicTicks, 105); guardTicks = 0; herdWaitTicks = 0; onDanger(source, 105); if (motionLocked()) return; pathCooldown = 0; escapeRetryTicks = 0; flee(1.43);  }

    /**
     * With weapon intimidation turned off in the config, no held item counts as a threat.
     */
    private boolean isHoldingThreateningWeapon(Player player) { if (!ConfigManager.get().ecosystem.deerWeaponIntimidationEnabled) return false; var stack = player.getMainHandItem(); return stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(Items.BOW) || stack.is(Items.CROSSBOW) || stack.is(Items.TRIDENT) || stack.is(Items.MACE); }
    private boolean isPumpkinMask(Player player) { return player.getItemBySlot(EquipmentSlot.HEAD).is(Items.CARVED_PUMPKIN); }

    /**
     * Scans a circle of the configured radius across three layers around the feet and returns the
     * closest carved pumpkin or jack o'lantern by distance to its block centre; radius 2 keeps the
     * 13 columns with dx² + dz² ≤ 4.
     */
    BlockPos nearbyScaryPumpkin(ServerLevel world) {
        if (!ConfigManager.get().ecosystem.deerPumpkinsScareDeer) return null;
        BlockPos center = blockPosition(); int radius = ConfigManager.get().ecosystem.deerPumpkinFearRadius; BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos(); BlockPos closest = null; double bestDistanceSquared = Double.POSITIVE_INFINITY;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (dx * dx + dz * dz > radius * radius) continue;
            for (int dy = -1; dy <= 1; dy++) {
                scan.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                // Unloaded positions are skipped rather than loaded.
                if (!world.isLoaded(scan)) continue;
                BlockState state = world.getBlockState(scan);
                if (state.is(Blocks.CARVED_PUMPKIN) || state.is(Blocks.JACK_O_LANTERN)) {
                    double d = distanceToSqr(Vec3.atCenterOf(scan));
                    // scan is reused each step, so the winner is copied with immutable().
                    if (d < bestDistanceSquared) { bestDistanceSquared = d; closest = scan.immutable(); }
                }
            }
        }
        return closest;
    }

    /**
     * Checks run in order and the first match wins: spectators and, unless configured, creative
     * players are calm; a pumpkin mask within 7 blocks is danger; an unarmed food holder who is
     * not sprinting is calm. Anything else goes to DeerThreatAssessment with trust only for the
     * trusted player and the timid flag.
     */
    private DeerThreatAssessment.Reaction assessPlayer(Player player, boolean approaching) {
        if (player.isSpectator()) return DeerThreatAssessment.Reaction.CALM;
        if (player.isCreative() && !ConfigManager.get().ecosystem.deerCreativeScaresDeer) return DeerThreatAssessment.Reaction.CALM;
        if (ConfigManager.get().ecosystem.deerPumpkinsScareDeer && isPumpkinMask(player) && distanceToSqr(player) < 49.0) return DeerThreatAssessment.Reaction.DANGER;
        if (foodAttraction.holdsFood(player) && !player.isSprinting() && !isHoldingThreateningWeapon(player)) return DeerThreatAssessment.Reaction.CALM;
        boolean armed = isHoldingThreateningWeapon(player);
        boolean sprinting = ConfigManager.get().ecosystem.deerSprintingScaresDeer && player.isSprinting();
        return DeerThreatAssessment.assess(distanceToSqr(player), sprinting, armed, player.isShiftKeyDown(), approaching, player.getUUID().equals(trustedPlayer) ? trust : 0, temperament == 1);
    }

    /**
     * Ignored underground and while emerging. A hit retreat flees at 1.53; pumpkin panic hides if
     * allowed or flees at 1.43; a brave deer keeps guarding a source over 4 blocks away or starts
     * a 45 to 79 tick guard on a first alarm over 5 blocks away with guard off cooldown, and
     * otherwise flees. A cautious deer burrows when it can, else flees.
     */
    private void reactToThreat(Vec3 source, boolean firstAlarm) {
        if (isBurrowed() || getEcoPose().equals("emerge")) return;
        if (hitRetreatTicks > 0) { guardTicks = 0; if (!motionLocked()) flee(1.53); return; }
        assignBraveryIfNeeded();
        if (pumpkinPanicTicks > 0) { guardTicks = 0; if (canHideFromPumpkin()) beginBurrow(); else if (!motionLocked()) flee(1.43); return; }
        if (isBrave()) {
            if (guardTicks > 0 && distanceToSqr(source) > 16.0) return;
            if (firstAlarm && guardCooldown == 0 && distanceToSqr(source) > 25.0) { guardTicks = 45 + random.nextInt(35); guardCooldown = 220; pose("idle", 0); navigation.stop(); return; }
            guardTicks = 0;
            if (firstAlarm) { navigation.stop(); pathCooldown = 0; }
            flee(1.35);
        } else if (burrowEscapeCooldown == 0 && canBurrow()) beginBurrow();
        else { pose("idle", 0); if (firstAlarm) { navigation.stop(); pathCooldown = 0; } flee(1.35); }
    }

    /**
     * newAlarm is read before the inherited onDanger call so it reflects the state before this
     * alarm; only a new alarm plays the cry and broadcasts a DANGER signal over 16 blocks for 80
     * ticks.
     */
    @Override protected void onDanger(Vec3 source, int ticks) { if (forageBlock != null || foraging) cancelForage(); if (getEcoPose().equals("graze")) finishGrazing(); peacefulRestTicks = 0; herdWaitTicks = 0; boolean newAlarm = dangerTicks == 0; super.onDanger(source, ticks); reactToThreat(source, newAlarm); memory.danger(source, ticks); if (newAlarm && level() instanceof ServerLevel world) { world.playSound(null, getX(), getY(), getZ(), SoundEvents.GOAT_SCREAMING_PREPARE_RAM, SoundSource.NEUTRAL, 1.3F, 1.4F); EcosystemSignals.emit(world, this, EcosystemSignals.Type.DANGER, position(), 16.0, 80); } }
    /**
     * Same interruption and reaction as onDanger for DANGER and THUNDER signals, but without a cry
     * or re-broadcast, so one alarm does not echo between deer.
     */
    @Override public void receiveEcosystemSignal(EcosystemSignals.Signal signal) { if (signal.type() == EcosystemSignals.Type.DANGER || signal.type() == EcosystemSignals.Type.THUNDER) { if (forageBlock != null || foraging) cancelForage(); if (getEcoPose().equals("graze")) finishGrazing(); peacefulRestTicks = 0; herdWaitTicks = 0; boolean firstAlarm = dangerTicks == 0; super.onDanger(signal.origin(), signal.duration()); memory.danger(signal.origin(), signal.duration()); reactToThreat(signal.origin(), firstAlarm); } }

    /**
     * Only a remembered player counts; a hit by anything else never keeps the deer underground
     * through this check.
     */
    private boolean hitAttackerStillNearby(ServerLevel world) {
        if (hitAttackerUuid == null) return false;
        Player attacker = world.getNearestPlayer(getX(), getY(), getZ(), HIT_HIDE_PLAYER_RADIUS,
                p -> !p.isSpectator() && p.getUUID().equals(hitAttackerUuid));
        return attacker != null;
    }

    /** After a hit, run first and only burrow once far enough away or when the retreat time runs out. */
    private boolean tickHitRetreat(ServerLevel world) {
        // Returns true when it handled the tick, which makes ecosystemTick skip guard and danger
        // handling. dangerTicks is held at 25 or more during the run; on timeout without diggable
        // ground it raises dangerTicks to 55 and returns false so the normal danger branch takes
        // over the same tick.
        if (hitRetreatTicks <= 0) return false;
        hitRetreatTicks--;
        guardTicks = 0;
        peacefulRestTicks = 0;
        herdWaitTicks = 0;
        dangerTicks = Math.max(dangerTicks, 25);
        if (hitRetreatStart != null && position().distanceToSqr(hitRetreatStart) >= HIT_RETREAT_DISTANCE_SQ && canBurrow()) {
            hitRetreatTicks = 0;
            hitHideCommitted = true;
            debugLastAction = "hit_hide_after_escape";
            beginBurrow();
            return true;
        }
        if (hitRetreatTicks > 0) {
            // Re-flees only after the current path ends and the retry delay has passed.
            if (navigation.isDone() && escapeRetryTicks == 0) { pathCooldown = 0; flee(1.53); }
            debugLastAction = "retreating_after_hit";
            return true;
        }
        if (canBurrow()) {
            hitHideCommitted = true;
            debugLastAction = "hit_hide_no_clear_path";
            beginBurrow();
            return true;
        }
        debugLastAction = "hit_escape_no_safe_soil";
        dangerTicks = Math.max(dangerTicks, 55);
        return false;
    }
    @Override
    protected void ecosystemTick(ServerLevel world, boolean sense) {
        memory.establishHome(blockPosition());
        recoverInterruptedPose(world);
        if (herdMoveCooldown > 0) herdMoveCooldown--;
        if (herdWaitCooldown > 0) herdWaitCooldown--;

        // During a herd wait any path is stopped every call, so the deer stays in place.
        if (herdWaitTicks > 0) {
            herdWaitTicks--;
            navigation.stop();
        }
        if (lastForageCooldown > 0) lastForageCooldown--;
        if (hideEscapeTicks > 0) hideEscapeTicks--;
        if (burrowEscapeCooldown > 0) burrowEscapeCooldown--;
        if (guardCooldown > 0) guardCooldown--;
        if (playerAlarmCooldown > 0) playerAlarmCooldown--;
        if (playerWatchTicks > 0) playerWatchTicks--;
        if (pumpkinAlarmCooldown > 0) pumpkinAlarmCooldown--;
        if (pumpkinPanicTicks > 0) pumpkinPanicTicks--;
        if (escapeRetryTicks > 0) escapeRetryTicks--;
        if (peacefulRestTicks > 0) peacefulRestTicks--;
        if (recoveryAfterEmerging > 0) recoveryAfterEmerging--;
        // Setup for deer that reach their first tick without finalizeSpawn or loaded save data.
        if (!lifeInitialized) { lifeInitialized = true; if (temperament < 0) temperament = random.nextInt(3); assignBraveryIfNeeded(); refreshSizeAndAttributes(); }
        // Herd update runs every 45 to 59 calls and only while calm and free to move.
        if (--herdCooldown <= 0) {
            herdCooldown = 45 + random.nextInt(15);
            if (ConfigManager.get().ecosystem.herdsEnabled && dangerTicks == 0 && !isCourting() && !motionLocked()) DeerHerd.update(world, this);
        }
        if (--needsCooldown <= 0) {
            needsCooldown = 100;
            // Passes whether a path is active, whether the deer is sniffing on burrowable ground,
            // and whether it stands still without danger.
            if (ConfigManager.get().ecosystem.creatureNeedsEnabled) {
                boolean grazing = getEcoPose().equals("sniff") && world.getBlockState(blockPosition().below()).is(BURROWABLE);
                memory.update(!navigation.isDone(), grazing, navigation.isDone() && dangerTicks == 0);
            }
        }
        // Scans for pumpkins every 15 to 23 calls while calm; a found pumpkin blocks further
        // pumpkin alarms for 140 calls.
        if (--pumpkinScanCooldown <= 0) { pumpkinScanCooldown = 15 + random.nextInt(9); if (dangerTicks == 0 && pumpkinAlarmCooldown == 0) { BlockPos pumpkin = nearbyScaryPumpkin(world); if (pumpkin != null) { pumpkinAlarmCooldown = 140; panicFromPumpkin(Vec3.atCenterOf(pumpkin), world); } } }
        // An idle deer more than 24 blocks from home heads back at 0.9.
        if (sense && canFollowHerd() && memory.home() != null && distanceToSqr(Vec3.atCenterOf(memory.home())) > 24.0 * 24.0) walkTo(Vec3.atCenterOf(memory.home()), .9);

        if (feedingCooldown > 0) feedingCooldown--;
        if (sniffCooldown > 0) sniffCooldown--;
        // Hearts show on about half of the 20-tick marks while in love.
        if (loveTicks > 0) { loveTicks--; if (loveTicks % 20 == 0 && random.nextBoolean()) world.sendParticles(ParticleTypes.HEART, getX(), getY() + .9, getZ(), 1, .3, .3, .3, 0); }
        if (breedCooldown > 0) breedCooldown--;
        // Attributes refresh on the tick growth reaches zero, turning the fawn into an adult.
        if (growthTicks > 0) { growthTicks--; if (growthTicks == 0) refreshSizeAndAttributes(); }



        if (sense) {
            Vec3 threat = nearbyThreat(world, 7.0);
            // A predator within 7 blocks raises 120 ticks of danger.
            if (threat != null) onDanger(threat, 120);
            // Spectators are ignored, and creative players too unless the config says they scare
            // deer.
            Player player = world.getNearestPlayer(getX(), getY(), getZ(), 8.0, e -> e instanceof Player p && !p.isSpectator() && (!p.isCreative() || ConfigManager.get().ecosystem.deerCreativeScaresDeer));
            if (player == null) { lastObservedPlayer = null; lastPlayerPosition = null; }
            else {
                boolean sameObserved = player.getUUID().equals(lastObservedPlayer);
                // Approaching means the same player is closer than last time by more than 0.05 in
                // squared distance, which filters out tiny jitter.
                boolean approaching = sameObserved && lastPlayerPosition != null && distanceToSqr(player) + .05 < distanceToSqr(lastPlayerPosition);
                DeerThreatAssessment.Reaction reaction = assessPlayer(player, approaching);
                // Player alarms are limited to one per 100 calls; a pumpkin mask triggers the
                // pumpkin panic instead of a plain alarm.
                if (reaction == DeerThreatAssessment.Reaction.DANGER && playerAlarmCooldown == 0) { playerAlarmCooldown = 100; if (isPumpkinMask(player)) panicFromPumpkin(player.position(), world); else onDanger(player.position(), 85); }
                else if (reaction == DeerThreatAssessment.Reaction.WATCH && dangerTicks == 0 && !motionLocked()) { playerWatchTicks = Math.max(playerWatchTicks, 15); lookControl.setLookAt(player, 20F, 15F); }
                else if (reaction == DeerThreatAssessment.Reaction.CALM && dangerTicks == 0 && player.getUUID().equals(trustedPlayer) && distanceToSqr(player) < 25.0) { if (player.isShiftKeyDown() || !approaching) trust = Math.min(100, trust + (player.isShiftKeyDown() ? 2 : 1)); }
                lastObservedPlayer = player.getUUID(); lastPlayerPosition = player.position();
            }
            // While burrowed, mobs within 8 blocks that target the deer lose their target.
            if (isBurrowed()) world.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(8.0), e -> e.getTarget() == this).forEach(m -> m.setTarget(null));
        }

        if (forageBlock != null && !foraging) {
            alignToForageBlock(world);
        } else if (isBurrowed()) {
            freeze();
            brightness(.12F);
            String state = getEcoPose();
            if (state.equals("burrow_hide")) {
                burrowAnimationTicks++;
                // Two scrape sounds during the dig clip.
                if (burrowAnimationTicks == 8 || burrowAnimationTicks == 67) {
                    world.playSound(null, blockPosition(), SoundEvents.ROOTED_DIRT_BREAK,
                            SoundSource.NEUTRAL, .32F, burrowAnimationTicks == 8 ? 1.25F : .82F);
                }
                if (burrowDigEffectsTicks > 0) {
                    // Dust bursts in the early digging phase and again while the mound is packed.
                    if ((burrowAnimationTicks < 39 && burrowAnimationTicks % 6 == 0)
                            || (burrowAnimationTicks >= 62 && burrowAnimationTicks <= 78 && burrowAnimationTicks % 4 == 0)) {
                        burrowDust(world);
                    }
                    burrowDigEffectsTicks--;
                }
                if (poseTicks == 0 || burrowAnimationTicks >= BURROW_HIDE_TICKS) finishDigging();
            } else if (state.equals("comprobar_peligro")) {
                // The peek resolves when its timer ends: any threat sends the deer back under for
                // 70 to 139 ticks; otherwise danger and the flee window are cleared before
                // emerging, so it comes out calm.
                if (poseTicks == 0) {
                    boolean dangerPresent = (hitHideCommitted && hitAttackerStillNearby(world))
                            || hasImmediateBurrowThreat(world);
                    if (dangerPresent) {
                        burrowSafeTicks = 0;
                        pose("burrow_wait", 70 + random.nextInt(70));
                        debugLastAction = "retracted_after_check";
                    } else {
                        dangerTicks = 0;
                        hideEscapeTicks = 0;
                        beginEmerging(world, false);
                    }
                }
            } else {
                // Checked every 10 game ticks; the wait ends only when its timer is done and at
                // least four threat-free checks in a row have built up 40.
                if (tickCount % 10 == 0) {
                    boolean dangerPresent = (hitHideCommitted && hitAttackerStillNearby(world))
                            || hasImmediateBurrowThreat(world);
                    if (!dangerPresent) burrowSafeTicks = Math.min(100, burrowSafeTicks + 10);
                    else burrowSafeTicks = 0;
                }
                if (poseTicks == 0 && burrowSafeTicks >= 40) beginDangerCheck();
            }
        } else if (getEcoPose().equals("emerge")) {
            freeze();
            // Mid-climb dust and sound when 37 ticks of the emerge remain.
            if (poseTicks == 37) { burrowDust(world); world.playSound(null, blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.NEUTRAL, .27F, 1.12F); }
            // A deer that emerged startled and is still in danger flees at 1.45 right after
            // standing up.
            if (poseTicks == 0) { boolean stillScared = hideEscapeTicks > 0 && dangerTicks > 0; finishEmerging(); if (stillScared) { hideEscapeTicks = 0; flee(1.45); } }
        } else {
            brightness(.42F);
            // The whole chain below runs only when tickHitRetreat did not handle the tick.
            if (!tickHitRetreat(world))
            if (guardTicks > 0) {
                // Pumpkin panic ends the standoff at once; otherwise the deer holds still.
                if (pumpkinPanicTicks > 0) guardTicks = 0;
                else navigation.stop();
                // A source closer than 4 blocks sets guardTicks to 1, so the next line ends the
                // guard and flees this same call.
                if (danger != null) { getLookControl().setLookAt(danger.x, danger.y, danger.z, 20F, 20F); if (distanceToSqr(danger) < 16) guardTicks = 1; }
                if (guardTicks > 0 && --guardTicks == 0 && dangerTicks > 0) { pathCooldown = 0; flee(1.35); }
            }
            else if (dangerTicks > 0) {
                // Pumpkin panic uses the pumpkin hiding rules; other danger burrows only for
                // cautious deer with diggable ground and no burrow cooldown.
                boolean hide = pumpkinPanicTicks > 0 ? canHideFromPumpkin() : (!isBrave() && canBurrow() && burrowEscapeCooldown == 0);
                if (hide) beginBurrow();
                else { if (navigation.isDone()) pathCooldown = 0; flee(pumpkinPanicTicks > 0 ? 1.43 : 1.35); }
            }
            else if (foodAttraction.tick(world, this, dangerTicks == 0 && getEcoPose().equals("idle") && !motionLocked(), .95, p -> !isPumpkinMask(p) && !isHoldingThreateningWeapon(p))) { }
            else if (getEcoPose().equals("graze")) { if (poseTicks == 0) finishGrazing(); }
            else if (getEcoPose().equals("sniff")) {
                freeze();
                if (foraging) holdForageFacing();
                // Dust every 5 ticks while poseTicks is between 7 and 38, which gives 10, 15, 20,
                // 25, 30 and 35.
                if (foraging && poseTicks > 6 && poseTicks < 39 && poseTicks % 5 == 0) digParticles(world);
                // Loot is rolled only if the foraging flag is still set; the block and flag are
                // cleared either way.
                if (poseTicks == 0) { if (foraging) finishForage(world); forageBlock = null; foraging = false; pose("idle", 0); }
            }
            else {
                // Foraging starts only on a sense tick, standing still on grass or dirt with both
                // cooldowns done; the next sniff is then 180 to 299 calls away.
                if (sense && navigation.isDone() && sniffCooldown == 0 && lastForageCooldown == 0 && onGround() && isForageGround(world)) { startForageAlignment(); sniffCooldown = 180 + random.nextInt(120); }
                tickDailyLife(world);
                if (--socialCooldown <= 0) {
                    socialCooldown = 160 + random.nextInt(160);
                    // Deer with trust of at least 25 have a one-in-three chance, every 160 to 319
                    // calls, to walk to an idle lantern snail in sight or to look at one already
                    // within 2 blocks.
                    if (trust >= 25 && random.nextInt(3) == 0) {
                        var snails = world.getEntitiesOfClass(LanternSnailEntity.class, getBoundingBox().inflate(8.0), e -> e.isAlive() && !e.isNoAi() && e.dangerTicks == 0 && e.getEcoPose().equals("idle") && hasLineOfSight(e)).iterator();
                        if (snails.hasNext()) { LanternSnailEntity snail = snails.next(); if (distanceToSqr(snail) > 4) walkTo(snail.position(), .65); else lookControl.setLookAt(snail, 20F, 20F); }
                    }
                }
            }
        }
    }
    /**
     * Resets herd, path and daily-life state so the deer starts fresh, with a two-call recovery
     * before it may move and a short first walk queued; the watchdog is reset so the new idle pose
     * starts at age 0.
     */
    private void finishEmerging() {
        pose("idle", 0);
        burrowAnchor = null;
        burrowSafeTicks = 0;
        navigation.stop();
        moveControl.setWait();
        pathCooldown = 0;
        herdMoveCooldown = 0;
        failedHerdPaths = 0;
        herdWaitTicks = 0;
        guardTicks = 0;
        peacefulRestTicks = 0;
        dailyLifeCooldown = 0;
        recoveryAfterEmerging = 2;
        needsFirstWalkAfterEmerge = true;
        idleWithoutActivityTicks = 0;
        roamFailures = 0;
        lastTravelSample = null;
        pathStallTicks = 0;
        debugLastAction = "emerge_finished";
        watchdogPose = "idle";
        watchdogAge = 0;
    }

    /**
     * Returns at once unless grazing, so calls from onDanger and hurtServer are harmless
     * otherwise; it sets up the next decision in 10 to 25 calls.
     */
    private void finishGrazing() {
        if (!getEcoPose().equals("graze")) return;
        pose("idle", 0);
        burrowAnchor = null;
        dailyLifeCooldown = 10 + random.nextInt(16);
        idleWithoutActivityTicks = 0;
        if (ConfigManager.get().ecosystem.creatureNeedsEnabled) memory.feedSmall();
    }

    /** Tries a few random land targets and walks to the first one the navigator accepts. */
    private boolean takeCasualWalk(ServerLevel world, double reach) {
        for (int attempt = 0; attempt < 3; attempt++) {
            Vec3 target = LandRandomPos.getPos(this, (int) Math.ceil(reach), 2);
            if (target == null || !world.isLoaded(BlockPos.containing(target))) continue;
            if (target.distanceToSqr(position()) < 1.8D) continue;
            if (memory.home() != null && herdId == null && target.distanceToSqr(Vec3.atCenterOf(memory.home())) > 28.0D * 28.0D) continue;

            if (navigation.moveTo(target.x, target.y, target.z, .73D + random.nextDouble() * .13D)) {
                lastTravelSample = position();
                pathStallTicks = 0;
                naturalWalkStarts++;
                roamFailures = 0;
                idleWithoutActivityTicks = 0;
                debugLastAction = "walking";
                return true;
            }
        }
        roamFailures = Math.min(50, roamFailures + 1);
        debugLastAction = "no_reachable_path";
        return false;
    }
    private void tickDailyLife(ServerLevel world) {
        // Any alarm, guard, wait, recovery, locked pose, airborne or swimming state skips daily
        // life entirely.
        if (motionLocked() || dangerTicks > 0 || guardTicks > 0 || herdWaitTicks > 0 || recoveryAfterEmerging > 0 || !onGround() || isInWater()) return;

        if (!navigation.isDone()) {
            idleWithoutActivityTicks = 0;
            // After 30 calls on a path, moving less than about 0.28 blocks since the last sample
            // stops the path and retries in 3 calls.
            if (++pathStallTicks >= 30) {
                pathStallTicks = 0;
                if (lastTravelSample != null && position().distanceToSqr(lastTravelSample) < .08D) {
                    navigation.stop();
                    dailyLifeCooldown = 3;
                    debugLastAction = "recovered_stalled_path";
                }
                lastTravelSample = position();
            }
            return;
        }

        pathStallTicks = 0;
        lastTravelSample = null;
        idleWithoutActivityTicks = Math.min(idleWithoutActivityTicks + 1, 200);

        // Try a short walk right after emerging.
        if (needsFirstWalkAfterEmerge) {
            if (takeCasualWalk(world, 5.0D)) {
                needsFirstWalkAfterEmerge = false;
                dailyLifeCooldown = 10;
                return;
            }
            dailyLifeCooldown = 8;
            // Five failed roams give up the first walk so the deer falls back to normal daily
            // life.
            if (roamFailures >= 5) needsFirstWalkAfterEmerge = false;
        }

        if (peacefulRestTicks > 0) return;
        if (dailyLifeCooldown > 0) dailyLifeCooldown--;
        // A long idle stretch forces an immediate decision.
        if (idleWithoutActivityTicks >= 60) dailyLifeCooldown = 0;
        if (dailyLifeCooldown > 0) return;

        dailyLifeCooldown = 14 + random.nextInt(18);

        // At night the deer usually settles into a rest pose.
        if (world.isDarkOutside() && dangerTicks == 0 && forageBlock == null && !foraging && random.nextInt(100) < 65) {
            peacefulRestTicks = 40 + random.nextInt(40);
            pose("graze", 50);
            debugLastAction = "herd_sleep";
            return;
        }

        if (idleWithoutActivityTicks >= 60) {
            if (!takeCasualWalk(world, 5.0D)) dailyLifeCooldown = 12;
            return;
        }

        // Pick an ambient activity; anything not chosen falls through to a walk.
        int roll = random.nextInt(100);
        if (roll < 12 && (!ConfigManager.get().ecosystem.creatureNeedsEnabled || !memory.needsRest())) {
            peacefulRestTicks = 12 + random.nextInt(20);
            debugLastAction = "resting";
        } else if (roll < 27 && isForageGround(world)) {
            pose("graze", 40);
            burrowAnchor = position();
            stopLockedMovement();
            debugLastAction = "grazing";
        } else if (roll < 36) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            getLookControl().setLookAt(getX() + Math.cos(angle) * 3.0D, getEyeY(), getZ() + Math.sin(angle) * 3.0D, 18F, 12F);
            debugLastAction = "looking_around";
        } else if (!takeCasualWalk(world, !isHerdLeader() && herdId != null ? 4.5 : 6.0)) {
            dailyLifeCooldown = 10;
        }
    }
    /**
     * Tries two of six fixed angles per call, cycling through them with escapeAttempt: straight
     * away from danger for 7 blocks, or 4 blocks at about ±31, ±66 or 120 degrees. Each candidate
     * tests level, one up and one down, and needs a solid block below with empty feet and head
     * space. Success resets the slot cycle; no target shortens the panic.
     */
    @Override
    protected void flee(double speed) {
        // The 9-tick retry delay and the finished-path requirement keep flee from replacing a
        // working escape path every tick.
        if (danger == null || motionLocked() || escapeRetryTicks > 0 || !navigation.isDone()) return;
        escapeRetryTicks = 9;

        Vec3 away = position().subtract(danger);
        Vec3 horizontal = new Vec3(away.x, 0, away.z);
        // When standing on the danger point the escape direction is random.
        if (horizontal.lengthSqr() < .01) { double angle = random.nextDouble() * Math.PI * 2; horizontal = new Vec3(Math.cos(angle), 0, Math.sin(angle)); }
        horizontal = horizontal.normalize();
        double[] angles = {0, .55, -.55, 1.15, -1.15, 2.10};
        for (int candidate = 0; candidate < 2; candidate++) {
            int slot = escapeAttempt++ % angles.length;
            double angle = angles[slot];
            double distance = slot == 0 ? 7.0 : 4.0;
            // Rotates the away vector by the candidate angle around the vertical axis.
            double x = horizontal.x * Math.cos(angle) - horizontal.z * Math.sin(angle);
            double z = horizontal.x * Math.sin(angle) + horizontal.z * Math.cos(angle);
            for (int dy : new int[]{0, 1, -1}) {
                Vec3 goal = position().add(x * distance, dy, z * distance);
                BlockPos feet = BlockPos.containing(goal);
                if (level().isLoaded(feet) && level().isLoaded(feet.below()) && !level().getBlockState(feet.below()).getCollisionShape(level(), feet.below()).isEmpty() && level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty() && level().getBlockState(feet.above()).getCollisionShape(level(), feet.above()).isEmpty() && navigation.moveTo(goal.x, feet.getY(), goal.z, speed)) { pathCooldown = 0; escapeAttempt = 0; return; }
            }
        }
        // No escape target found; shorten the remaining panic.
        dangerTicks = Math.min(dangerTicks, 16);
    }
    /**
     * Locks onto the current block and snaps yaw to the nearest 90 degrees; a yaw of 130 gives
     * round(1.44) = 1, so 90.
     */
    void startForageAlignment() { forageBlock = blockPosition().immutable(); forageAlignmentTicks = 12; forageFacing = Math.round(getYRot() / 90f) * 90f; navigation.stop(); }
    /**
     * Clears every forage field and leaves the sniff pose, so alignment and sniffing cannot
     * resume.
     */
    private void cancelForage() { forageBlock = null; forageAlignmentTicks = 0; foraging = false; if (getEcoPose().equals("sniff")) pose("idle", 0); }
    private void holdForageFacing() { setYRot(forageFacing); setYBodyRot(forageFacing); setYHeadRot(forageFacing); }
    /**
     * Slides toward the block centre at up to 0.11 blocks per call while facing is held. Any
     * danger, leaving the block, bad ground, water, blocked head room or collision cancels. The
     * slide ends when its 12 calls run out or the deer is within 0.04 blocks; it must then be
     * within about 0.16 blocks (0.025 squared) to start the 54-tick sniff.
     */
    private void alignToForageBlock(ServerLevel world) {
        if (forageBlock == null) return;
        if (dangerTicks > 0 || !onGround() || !isForageGround(world) || !blockPosition().equals(forageBlock) || isInWater() || !clearForagingHead()) { cancelForage(); return; }
        navigation.stop();
        freeze();
        setJumping(false);
        holdForageFacing();
        double dx = forageBlock.getX() + .5 - getX();
        double dz = forageBlock.getZ() + .5 - getZ();
        double distanceSquared = dx * dx + dz * dz;
        if (distanceSquared > .0004D) {
            double step = Math.min(.11D, Math.sqrt(distanceSquared));
            Vec3 delta = new Vec3(dx, 0, dz).normalize().scale(step);
            if (!world.noCollision(this, getBoundingBox().move(delta))) { cancelForage(); return; }
            setPos(getX() + delta.x, getY(), getZ() + delta.z);
        }
        if (--forageAlignmentTicks > 0 && distanceSquared >= .0016D) return;
        if (distanceSquared > .025D) { cancelForage(); return; }
        foraging = true; forageAlignmentTicks = 0;
        holdForageFacing(); burrowAnchor = position(); pose("sniff", 54); stopLockedMovement();
    }
    /**
     * Only grass, dirt and rooted dirt under the feet count as forage ground.
     */
    private boolean isForageGround(ServerLevel world) { BlockState state = world.getBlockState(blockPosition().below()); return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.ROOTED_DIRT); }
    /**
     * Dust appears 0.55 blocks ahead along the burrow facing, using the block under the deer.
     */
    private void burrowDust(ServerLevel world) {
        if (!ConfigManager.get().ecosystem.deerDigParticles) return;
        Vec3 direction = Vec3.directionFromRotation(0, burrowFacing).scale(.55D);
        BlockState block = world.getBlockState(blockPosition().below());
        world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, block), getX() + direction.x, getY() + .045D, getZ() + direction.z,
                8, .22D, .06D, .22D, .028D);
    }
    /**
     * The sound plays only when poseTicks is a multiple of 15, which inside the dust window means
     * 15 and 30.
     */
    private void digParticles(ServerLevel world) { if (!ConfigManager.get().ecosystem.deerDigParticles) return; Vec3 face = Vec3.directionFromRotation(0, forageFacing).scale(.45); world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, world.getBlockState(blockPosition().below())), getX() + face.x, getY() + .14, getZ() + face.z, 3, .2, .12, .2, .025); if (poseTicks % 15 == 0) world.playSound(null, blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.NEUTRAL, .24F, 1.2F); }
    /**
     * Rewards only if the deer is still on the aligned block over forage ground. A small feed and
     * a 900 to 1599 forage cooldown come first; loot is separate and config-gated, with a
     * one-in-twelve antler fallback when nothing was chosen. Nothing drops while 6 or more forage
     * items already lie within 6 blocks.
     */
    private void finishForage(ServerLevel world) { if (forageBlock == null || !blockPosition().equals(forageBlock) || !isForageGround(world)) return; if (ConfigManager.get().ecosystem.creatureNeedsEnabled) memory.feedSmall(); lastForageCooldown = 900 + random.nextInt(700); if (!ConfigManager.get().ecosystem.deerForagingLoot) return; Item result = DeerForaging.choose(random.nextInt(100), ConfigManager.get().ecosystem.deerForagingLootChance, random.nextInt(5)); if (result == null && random.nextInt(12) == 0) result = ValdenoItems.BURROW_DEER_ANTLER; if (result != null && world.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(6.0), item -> item.isAlive() && DeerForaging.isForageItem(item.getItem().getItem())).size() < 6) { Vec3 forward = Vec3.directionFromRotation(0, forageFacing).scale(.65); ItemEntity drop = new ItemEntity(world, getX() + forward.x, getY() + .16, getZ() + forward.z, new ItemStack(result)); drop.setPickUpDelay(30); world.addFreshEntity(drop); } }
    /**
     * Other food builds trust by 15, and feeding from a new player restarts trust from 0. Golden
     * carrots build trust by 20 below 60. At 60 or more they start 600 love ticks, but only at 75
     * % health or better, and a deer already in love takes no more. Pairing with another loving
     * deer within 8 blocks sets a 6000-tick cooldown on both and spawns a fawn that trusts the
     * feeder at 75.
     */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) { ItemStack stack = player.getItemInHand(hand); if (motionLocked()) return InteractionResult.PASS; if (!stack.is(Items.GOLDEN_CARROT)) { if (foodAttraction.accepts(stack) && dangerTicks <= 0 && feedingCooldown <= 0) { if (level() instanceof ServerLevel world) { if (!player.getUUID().equals(trustedPlayer)) trust = 0; trustedPlayer = player.getUUID(); trust = Math.min(100, trust + 15); feedingCooldown = 200; memory.feed(); lastPlayerPosition = player.position(); stack.consume(1, player); heal(2); world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + .8, getZ(), 3, .2, .15, .2, 0); } return InteractionResult.SUCCESS; } return InteractionResult.PASS; } if (!(level() instanceof ServerLevel world)) return InteractionResult.SUCCESS; if (!player.getUUID().equals(trustedPlayer)) { trust = 0; trustedPlayer = player.getUUID(); } if (trust < 60) { player.sendOverlayMessage(Component.translatable("message.valdeno.deer.trust")); if (feedingCooldown <= 0) { trust = Math.min(100, trust + 20); feedingCooldown = 160; memory.feed(); lastPlayerPosition = player.position(); stack.consume(1, player); heal(4); world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + .8, getZ(), 5, .2, .15, .2, 0); return InteractionResult.SUCCESS; } return InteractionResult.PASS; } if (loveTicks > 0) return InteractionResult.PASS; if (dangerTicks != 0 || getHealth() < getMaxHealth() * .75F || breedCooldown > 0 || isFawn()) { player.sendOverlayMessage(Component.translatable("message.valdeno.deer.not_ready")); return InteractionResult.PASS; } stack.consume(1, player); feedingCooldown = 120; loveTicks = 600; BurrowDeerEntity partner = null; var candidates = world.getEntitiesOfClass(BurrowDeerEntity.class, getBoundingBox().inflate(8.0), d -> d != this && d.isAlive() && !d.isFawn() && d.loveTicks > 0).iterator(); if (candidates.hasNext()) partner = candidates.next(); if (partner != null) { loveTicks = 0; partner.loveTicks = 0; breedCooldown = 6000; partner.breedCooldown = 6000; BurrowDeerEntity fawn = EcosystemRegistration.BURROW_DEER.create(world, EntitySpawnReason.BREEDING); if (fawn != null) { fawn.snapTo((getX() + partner.getX()) / 2, getY(), (getZ() + partner.getZ()) / 2, random.nextFloat() * 360, 0); fawn.growthTicks = GROWTH_DURATION; fawn.trustedPlayer = player.getUUID(); fawn.trust = 75; fawn.refreshSizeAndAttributes(); world.addFreshEntity(fawn); ExperienceOrb.award(world, position(), 1 + random.nextInt(7)); world.sendParticles(ParticleTypes.HEART, getX(), getY() + 1, getZ(), 10, .5, .5, .5, 0); world.sendParticles(ParticleTypes.HEART, partner.getX(), partner.getY() + 1, partner.getZ(), 10, .5, .5, .5, 0); } } else { world.sendParticles(ParticleTypes.HEART, getX(), getY() + 1, getZ(), 6, .4, .4, .4, 0); player.sendOverlayMessage(Component.translatable("message.valdeno.deer.ready")); } return InteractionResult.SUCCESS; }
    /**
     * Returning false while protected underground skips all damage handling, so no trust loss or
     * flee follows.
     */
    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // A fully buried deer ignores all damage.
        if (isProtectedUnderground()) return false;

        boolean hit = super.hurtServer(world, source, amount);
        if (hit && isAlive()) {
            // Any hit costs 40 trust, floored at 0.
            trust = Math.max(0, trust - 40);

            // Without an attacker there is no direction to retreat from.
            Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            Vec3 from = attacker != null ? attacker.position() : position();
            hitAttackerUuid = attacker instanceof Player player ? player.getUUID() : null;
            hitRetreatStart = position();
            // Without an attacker no retreat is started and the danger source is the deer's own
            // position.
            hitRetreatTicks = attacker == null ? 0 : HIT_RETREAT_LIMIT_TICKS;
            hitHideCommitted = false;
            guardTicks = 0;
            herdWaitTicks = 0;
            peacefulRestTicks = 0;

            // A buried deer emerges at once; grazing or sniffing is interrupted.
            if (isBurrowed()) beginEmerging(world, true);
            else if (getEcoPose().equals("graze")) finishGrazing();
            else if (getEcoPose().equals("sniff")) {
                pose("idle", 0);
            }
            navigation.stop();
            // Clearing the retry delay lets onDanger's flee pick a path this same call.
            escapeRetryTicks = 0;
            onDanger(from, 200);
            debugLastAction = attacker == null ? "hurt_without_attacker" : "hit_retreat_start";
        }
        return hit;
    }

    /**
     * A locked deer cannot be pushed by other entities.
     */
    @Override
    public boolean isPushable() {
        return !motionLocked() && super.isPushable();
    }

    /**
     * Keys prefixed WBDebug, along with WBGrowth, WBLeader and WBBurrowClipTicks, record live
     * state for inspection; the read method below restores only the trust, breeding, forage,
     * temperament, bravery, leader, herd, memory and hit-hide entries.
     */
    @Override protected void addAdditionalSaveData(ValueOutput view) { super.addAdditionalSaveData(view); view.putInt("DeerTrust", trust); view.putInt("FeedingCooldown", feedingCooldown); view.putInt("DeerGrowthTicks", growthTicks); view.putInt("DeerLoveTicks", loveTicks); view.putInt("DeerBreedCooldown", breedCooldown); view.putInt("WBGrowth", GROWTH_DURATION); view.putInt("WBForageCooldown", lastForageCooldown); view.putInt("WBTemperament", temperament); view.putBoolean("WBBrave", brave); view.putBoolean("WBLeader", isHerdLeader()); if (herdId != null) view.putString("WBHerdId", herdId.toString()); memory.write(view); view.putString("WBDebugAction", debugLastAction); view.putString("WBDebugPose", getEcoPose()); view.putBoolean("WBDebugMotionLocked", motionLocked()); view.putBoolean("WBDebugNavigationIdle", navigation.isDone()); view.putBoolean("WBDebugNoAI", isNoAi()); view.putBoolean("WBDebugOnGround", onGround()); view.putInt("WBDebugIdleTicks", idleWithoutActivityTicks); view.putInt("WBDebugRestTicks", peacefulRestTicks); view.putInt("WBDebugHerdWaitTicks", herdWaitTicks); view.putInt("WBDebugDangerTicks", dangerTicks); view.putInt("WBDebugPathCooldown", pathCooldown); view.putInt("WBDebugRecoveryTicks", recoveryAfterEmerging); view.putInt("WBDebugRoamFailures", roamFailures); view.putInt("WBDebugNaturalWalkStarts", naturalWalkStarts);
        // Hit-hide and attacker keys are written only when set.
        view.putInt("WBDebugHitRetreatTicks", hitRetreatTicks); view.putBoolean("WBDebugHitHide", hitHideCommitted); view.putBoolean("WBDebugUndergroundProtected", isProtectedUnderground()); view.putInt("WBBurrowClipTicks", burrowAnimationTicks); if (hitHideCommitted) view.putBoolean("WBHitHide", true); if (hitAttackerUuid != null) view.putString("WBHitAttacker", hitAttackerUuid.toString()); if (trustedPlayer != null) view.putString("TrustedPlayer", trustedPlayer.toString()); }
    /**
     * Transient state is cleared: forage and anchor are dropped, a mid-dig or peeking deer resumes
     * as burrow_wait for 70 ticks, and sniff, emerge or graze return to idle, so no clip resumes
     * halfway.
     */
    @Override protected void readAdditionalSaveData(ValueInput view) { super.readAdditionalSaveData(view); trust = Mth.clamp(view.getIntOr("DeerTrust", 0), 0, 100); feedingCooldown = Mth.clamp(view.getIntOr("FeedingCooldown", 0), 0, 200); growthTicks = Math.max(0, view.getIntOr("DeerGrowthTicks", 0)); loveTicks = Math.max(0, view.getIntOr("DeerLoveTicks", 0)); breedCooldown = Math.max(0, view.getIntOr("DeerBreedCooldown", 0)); lastForageCooldown = Mth.clamp(view.getIntOr("WBForageCooldown", 180), 0, 1600); foraging = false; forageBlock = null; forageAlignmentTicks = 0; burrowAnchor = null; watchdogPose = getEcoPose(); watchdogAge = 0; if (getEcoPose().equals("burrow_hide") || getEcoPose().equals("comprobar_peligro")) pose("burrow_wait", 70); else if (getEcoPose().equals("sniff") || getEcoPose().equals("emerge") || getEcoPose().equals("graze")) pose("idle", 0); dailyLifeCooldown = 12 + random.nextInt(25); peacefulRestTicks = 0; recoveryAfterEmerging = 0; lastTravelSample = null; burrowDigEffectsTicks = 0; burrowAnimationTicks = 0;
        // The hit hide survives loading only if the deer is still burrowed; a value
        // UUID.fromString rejects leaves the attacker null.
        hitRetreatTicks = 0; hitRetreatStart = null; try { hitAttackerUuid = UUID.fromString(view.getStringOr("WBHitAttacker", "")); } catch (IllegalArgumentException e) { hitAttackerUuid = null; } hitHideCommitted = isBurrowed() && view.getBooleanOr("WBHitHide", false);
        // Bravery missing from the save is rolled again from the config chance. A trusted player
        // value that fails to parse also zeroes trust, so trust never belongs to nobody. Marking
        // life initialised and refreshing attributes makes size and health match the restored
        // leader and growth state.
        temperament = Mth.clamp(view.getIntOr("WBTemperament", 0), 0, 2); brave = view.getBooleanOr("WBBrave", random.nextInt(100) < ConfigManager.get().ecosystem.deerBraveChance); braveryAssigned = true; guardTicks = 0; guardCooldown = 0; entityData.set(HERD_ROLE, view.getBooleanOr("WBLeader", false) ? 1 : 0); try { herdId = UUID.fromString(view.getStringOr("WBHerdId", "")); } catch (IllegalArgumentException e) { herdId = null; } memory.read(view); lifeInitialized = true; refreshSizeAndAttributes(); try { trustedPlayer = UUID.fromString(view.getStringOr("TrustedPlayer", "")); } catch (IllegalArgumentException e) { trustedPlayer = null; trust = 0; } }
}
