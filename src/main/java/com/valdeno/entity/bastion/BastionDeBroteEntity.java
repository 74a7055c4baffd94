/*
 * Runs a multi-phase boss mob whose matter state goes solid, then liquid, then gas, with timed
 * transformation states between them and a timed dying state at the end. The server keeps the
 * phase, transformation start, current gas-combat attack, action start and liquid-hop flag in
 * synched entity data, which the GeckoLib controller and the getters expose to rendering code.
 * Each server tick, tick advances the phase from the health fraction through BastionPhaseRules.
 * Then customServerAiStep lets BastionGasCombat run and, when an attack isn't holding the mob in
 * place, picks ground pathing, hops or orbital flight, and travel applies the physics for each
 * phase. Death is deferred: die enters DYING, and tickDeath plays four timed effects, then drops
 * loot and removes the entity after 136 ticks.
 */
package com.valdeno.entity.bastion;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.phase.BastionPhaseRules;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BastionDeBroteEntity extends PathfinderMob implements GeoEntity {
    public static final float LIQUID_THRESHOLD = 0.65F;
    public static final float GAS_THRESHOLD = 0.30F;
    /**
     * Transformation lengths in ticks. State.duration returns them, beginTransformation adds them
     * to the game time to get transformEnd, and readAdditionalSaveData uses them to rebuild the
     * timing.
     */
    public static final int SOLID_TO_LIQUID_TICKS = 76;
    public static final int LIQUID_TO_GAS_TICKS = 85;
    /**
     * Radius of the ring around the target that liquid hops aim for.
     */
    private static final double LIQUID_RADIUS = 3.6;
    /**
     * Minimum ticks from one hop's start to the next. It is also the earliest tick at which a hop
     * in progress may end on landing.
     */
    private static final int LIQUID_HOP_CYCLE = 32;
    /**
     * Upward velocity of each hop. The horizontal direction is a unit vector scaled by
     * LIQUID_HOP_SPEED.
     */
    private static final double LIQUID_HOP_VERTICAL = 0.63;
    private static final double LIQUID_HOP_SPEED = 0.37;

    /**
     * Ordinals are what get synced and saved. readAdditionalSaveData keeps the higher ordinal of
     * the loaded and current state, so declaration order is also the phase order and must not be
     * rearranged.
     */
    public enum State {
        SOLID,
        TRANSFORM_SOLID_TO_LIQUID,
        LIQUID,
        TRANSFORM_LIQUID_TO_GAS,
        GAS,
        DYING;

        public boolean transforming() {
            return this == TRANSFORM_SOLID_TO_LIQUID || this == TRANSFORM_LIQUID_TO_GAS;
        }

        /**
         * Stable phases return 0. The 136 for DYING must match the literal 136 in die and
         * tickDeath.
         */
        public int duration() {
            return this == TRANSFORM_SOLID_TO_LIQUID ? SOLID_TO_LIQUID_TICKS
                    : this == TRANSFORM_LIQUID_TO_GAS ? LIQUID_TO_GAS_TICKS
                    : this == DYING ? 136 : 0;
        }
    }

    /**
     * APPROACH aims straight at the ring point. REPOSITION also steps the orbit angle by one
     * increment per hop.
     */
    private enum LiquidMotion {
        APPROACH,
        RETREAT,
        REPOSITION
    }

    /**
     * Ordinals and game times stored as ints and longs. Every reader clamps ordinals into range
     * before indexing an enum.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> TRANSFORM_START = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> GAS_ATTACK = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ACTION_START = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> LIQUID_HOPPING = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Long> LIQUID_HOP_START = SynchedEntityData.defineId(BastionDeBroteEntity.class, EntityDataSerializers.LONG);
    /**
     * Keys the animation controller reads with getDataOrDefault, so it falls back to defaults when
     * they are absent.
     */
    public static final DataTicket<String> ACTION_ANIMATION = DataTicket.create("valdeno:bastion_action", String.class);
    public static final DataTicket<Double> ACTION_TIME = DataTicket.create("valdeno:bastion_action_time", Double.class);
    /**
     * Static lazy cache from action names to hold-on-last-frame animations, filled by the
     * controller. It is shared by every instance.
     */
    private static final Map<String, RawAnimation> ACTIONS = new HashMap<>();
    public static final DataTicket<State> VISUAL_STATE = DataTicket.create("valdeno:bastion_state", State.class);
    public static final DataTicket<Double> TRANSFORM_TIME = DataTicket.create("valdeno:bastion_transform_time", Double.class);
    public static final DataTicket<Boolean> HOP_VISUAL = DataTicket.create("valdeno:bastion_hop_visual", Boolean.class);
    public static final DataTicket<Double> HOP_TIME = DataTicket.create("valdeno:bastion_hop_time", Double.class);
    /**
     * Looping phase animations named with the "animation." prefix, the same prefix the ACTIONS
     * cache uses.
     */
    private static final RawAnimation IDLE_SOLID = loop("idle_solid");
    private static final RawAnimation WALK_SOLID = loop("walk_solid");
    private static final RawAnimation IDLE_LIQUID = loop("idle_liquid");
    private static final RawAnimation MOVE_LIQUID = loop("move_liquid");
    private static final RawAnimation IDLE_GAS = loop("idle_gas");
    private static final RawAnimation MOVE_GAS = loop("move_gas");
    /**
     * One-shot transformation animations that hold their final frame until the state changes.
     */
    private static final RawAnimation MELT = RawAnimation.begin().thenPlayAndHold("animation.transform_solid_to_liquid");
    private static final RawAnimation EVAPORATE = RawAnimation.begin().thenPlayAndHold("animation.transform_liquid_to_gas");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Bar with a random id. updateBossPresentation later replaces its name, color and overlay.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(UUID.randomUUID(), getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Server game time at which the current transformation or death sequence ends. It isn't
     * synced, and readAdditionalSaveData rebuilds it from the saved remaining ticks.
     */
    private long transformEnd;
    /**
     * Ticks until solid-phase pathing is recomputed. Setting it to 0 forces a replan on the next
     * AI step.
     */
    private int pathCooldown;
    /**
     * Angle in radians of the mob's position around the target, in the XZ plane.
     */
    private double orbitAngle;
    /**
     * Either 1 or -1. It sets the orbit sense for liquid repositioning and gas flight.
     */
    private int orbitDirection = 1;
    /**
     * Countdown until a non-solid phase flips orbitDirection on its own.
     */
    private int directionTicks = 160;
    /**
     * Ticks during which obstacle hits cannot flip the orbit again, which stops rapid
     * back-and-forth.
     */
    private int obstacleCooldown;
    /**
     * Entity id of the last target seen. A change reseeds the orbit state, and -1 forces that
     * reseed.
     */
    private int lastTargetId = -1;
    private LiquidMotion liquidMotion = LiquidMotion.REPOSITION;
    /**
     * Compared against tickCount, not game time, and reset to tickCount + 8 on load.
     */
    private int nextLiquidHopTick;
    private final BastionGasCombat gasCombat = new BastionGasCombat(this);
    /**
     * Bit i is set once death effect i has been emitted. It is saved, so a reload doesn't replay
     * effects.
     */
    private int deathEvents;
    /**
     * Player-hit memory captured at death, so loot can still count as a player kill after the
     * 136-tick delay.
     */
    private int deathPlayerHitTimer;
    private boolean rewardsProcessed;
    /**
     * Damage source kept for the delayed loot drop in tickDeath.
     */
    private DamageSource deferredDeathSource;
    private UUID deathPlayer;
    private boolean visualMoving;
    private int visualMotionSamples;
    private int lastVisualSampleTick = Integer.MIN_VALUE;

    /**
     * Debounced movement flag for visuals. The velocity is sampled at most once per tick, and the
     * flag flips only after 2 consecutive samples disagree when starting to move, or 9 when
     * stopping, so short pauses don't flicker the walk animation.
     */
    public boolean isVisuallyMoving() {
        if (lastVisualSampleTick != tickCount) {
            lastVisualSampleTick = tickCount;
            Vec3 velocity = getDeltaMovement();
            // Gas flies, so vertical speed counts too. Other phases use horizontal speed only, so
            // falling or hopping vertically isn't read as walking.
            double speedSquared = getMatterState() == State.GAS ? velocity.lengthSqr() : velocity.horizontalDistanceSqr();
            // 0.0005 is a squared speed, roughly 0.022 blocks per tick.
            boolean measuredMoving = speedSquared > 0.0005;
            if (measuredMoving == visualMoving) {
                visualMotionSamples = 0;
            } else if (++visualMotionSamples >= (measuredMoving ? 2 : 9)) {
                visualMoving = measuredMoving;
                visualMotionSamples = 0;
            }
        }
        return visualMoving;
    }
    /**
     * Starts far in the past so the first liquid deflection plays its effect right away.
     */
    private long lastDeflectSound = -100L;
    /**
     * NaN makes the first flyAround call raycast the floor and ceiling before it clamps altitude.
     */
    private double flightLow = Double.NaN;
    private double flightHigh = Double.NaN;
    /**
     * Last boss-bar signature. An empty value forces the next presentation update to run whatever
     * the tick count.
     */
    private String lastBarLabel = "";
    private int debugPreviousPhase = -1;
    private int debugPreviousAttack = -1;
    private boolean debugLoggedSpawn;
    private String debugLastAnimationChoice = "";

    /**
     * The anonymous MoveControl caps body turning per step at 6 degrees when solid and 14
     * otherwise, matching the look-control turn rates used in customServerAiStep.
     */
    public BastionDeBroteEntity(EntityType<? extends BastionDeBroteEntity> type, Level world) {
        super(type, world);
        this.moveControl = new MoveControl(this) {
            @Override
            protected float rotlerp(float current, float desired, float limit) {
                return super.rotlerp(current, desired, Math.min(limit, getMatterState() == State.SOLID ? 6.0F : 14.0F));
            }
        };
        setPersistenceRequired();
        this.xpReward = 50;
    }

    private static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop("animation." + name);
    }

    /**
     * The 1.0 knockback resistance is only a starting value, because tick overwrites the base
     * value every server tick with 1.0 while guarding or 0.65 otherwise.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * New entities start SOLID with no attack, no hop and zero timestamps.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, State.SOLID.ordinal());
        builder.define(TRANSFORM_START, 0L);
        builder.define(GAS_ATTACK, 0);
        builder.define(ACTION_START, 0L);
        builder.define(LIQUID_HOPPING, false);
        builder.define(LIQUID_HOP_START, 0L);
    }

    /**
     * The clamp keeps a bad synced value from throwing: it maps it to the nearest valid state.
     */
    public State getMatterState() {
        return State.values()[Mth.clamp(entityData.get(STATE), 0, State.values().length - 1)];
    }

    public long getTransformStart() {
        return entityData.get(TRANSFORM_START);
    }

    BastionGasCombat.Attack getGasAttack() {
        return BastionGasCombat.Attack.values()[Mth.clamp(entityData.get(GAS_ATTACK), 0, BastionGasCombat.Attack.values().length - 1)];
    }

    void setGasAttack(BastionGasCombat.Attack attack) {
        entityData.set(GAS_ATTACK, attack.ordinal());
    }

    /**
     * The animation name comes from the current attack's enum field, and the NONE attack is
     * expected to give an empty name.
     */
    public String getActionAnimation() {
        return getGasAttack().animation;
    }

    public long getActionStart() {
        return entityData.get(ACTION_START);
    }

    public boolean isLiquidHopping() {
        return entityData.get(LIQUID_HOPPING);
    }

    public long getLiquidHopStart() {
        return entityData.get(LIQUID_HOP_START);
    }

    void setActionStart(long time) {
        entityData.set(ACTION_START, time);
    }

    BastionGasCombat combat() {
        return gasCombat;
    }

    int deathEventMask() {
        return deathEvents;
    }

    boolean rewardsProcessed() {
        return rewardsProcessed;
    }

    ServerBossEvent getBossBar() {
        return bossBar;
    }

    public int getTransformTicksRemaining() {
        return (int) Math.max(0L, transformEnd - level().getGameTime());
    }

    @Override
    protected void registerGoals() {
        // Targeting is the only goal registered. Movement isn't goal-driven but is steered by hand
        // in customServerAiStep.
        targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Clears navigation, move input, jumping and velocity together. Leaving any one of them set
     * would let the mob drift for a tick.
     */
    private void stopMoving() {
        navigation.stop();
        moveControl.setWait();
        setZza(0.0f);
        setXxa(0.0f);
        setJumping(false);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Ends any hop first, so clients drop the hop animation when an action freezes the mob.
     */
    void haltForAction() {
        endLiquidHop();
        stopMoving();
    }

    private void endLiquidHop() {
        if (isLiquidHopping()) entityData.set(LIQUID_HOPPING, false);
    }

    /**
     * atan2 gives a math angle from +X, and subtracting 90 turns it into Minecraft yaw where 0
     * faces +Z. A target straight along +Z gives atan2(1,0) = 90 degrees, so the yaw is 0. Turning
     * is limited to maxTurn degrees per call.
     */
    void faceGroundTarget(LivingEntity target, float maxTurn) {
        if (target == null || !target.isAlive()) return;
        float desired = (float) (Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0);
        float next = Mth.approachDegrees(getYRot(), desired, maxTurn);
        setYRot(next);
        setYBodyRot(next);
        setYHeadRot(next);
    }

    /**
     * Probes ground at three points ahead: the center and two side points. Airborne mobs and
     * near-zero horizontal moves pass without probing. With a bounding width of 2 and slow
     * movement, the probe sits 1 + 0.45 = 1.45 blocks ahead, with side points 0.64 to each side.
     */
    boolean canStepSafely(ServerLevel world, Vec3 velocity) {
        Vec3 horizontal = new Vec3(velocity.x, 0.0, velocity.z);
        if (!onGround() || horizontal.lengthSqr() < 1.0E-4) return true;
        Vec3 forward = horizontal.normalize();
        double lead = getBbWidth() * 0.5 + Math.max(0.45, horizontal.length());
        Vec3 front = position().add(forward.scale(lead));
        Vec3 across = new Vec3(-forward.z, 0.0, forward.x).scale(getBbWidth() * 0.32);
        return hasNearbyGround(world, front) && hasNearbyGround(world, front.add(across)) && hasNearbyGround(world, front.subtract(across));
    }

    /**
     * Casts down from 0.45 above the feet to 1.5 below. A drop deeper than 1.15 blocks, or no
     * block at all, counts as no ground, which makes canStepSafely refuse the step.
     */
    private boolean hasNearbyGround(ServerLevel world, Vec3 point) {
        double feet = getBoundingBox().minY;
        Vec3 from = new Vec3(point.x, feet + 0.45, point.z);
        Vec3 to = new Vec3(point.x, feet - 1.50, point.z);
        BlockHitResult hit = world.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() != HitResult.Type.MISS && hit.getLocation().y >= feet - 1.15;
    }

    /**
     * Cancels the gas attack and hop before switching state, so nothing from the old phase keeps
     * running. The transformation ends duration() ticks from now.
     */
    private void beginTransformation(State next) {
        endLiquidHop();
        if (level() instanceof ServerLevel world) gasCombat.cancel(world);
        entityData.set(TRANSFORM_START, level().getGameTime());
        entityData.set(STATE, next.ordinal());
        transformEnd = level().getGameTime() + next.duration();
        stopMoving();
    }

    /**
     * While transforming, the mob is held still until transformEnd and then moved to the completed
     * phase. pathCooldown and lastTargetId are reset so the new phase replans and reseeds its
     * orbit. Otherwise the phase rules decide from the current health fraction whether a
     * transformation should start.
     */
    private void advanceState() {
        State state = getMatterState();
        if (state.transforming()) {
            stopMoving();
            if (level().getGameTime() >= transformEnd) {
                entityData.set(STATE, BastionPhaseRules.completedTransition(state).ordinal());
                pathCooldown = 0;
                lastTargetId = -1;
            }
            return;
        }
        float fraction = getHealth() / getMaxHealth();
        State next = BastionPhaseRules.requestedTransition(state, fraction);
        if (next != state) beginTransformation(next);
    }

    @Override
    public void tick() {
        // Server state updates run before super.tick, so gravity and the phase are settled before
        // this tick's movement.
        if (level() instanceof ServerLevel) {
            if (getMatterState() == State.DYING) {
                stopMoving();
                // Health is pinned at 0, and the mob sinks 0.16 blocks per tick without gravity,
                // for the whole death sequence.
                setHealth(0.0F);
                move(MoverType.SELF, new Vec3(0.0, -0.16, 0.0));
                // Keeps vanilla's player-hit memory from running out during the long death, so the
                // kill still counts as a player kill when loot drops.
                if (deathPlayerHitTimer > 0) lastHurtByPlayerMemoryTime = Math.max(lastHurtByPlayerMemoryTime, 2);
            } else if (isAlive()) {
                advanceState();
            }
            if (getMatterState().transforming()) {
                long elapsed = level().getGameTime() - getTransformStart();
                // Transformation particles fire every 8 ticks of elapsed time. The helix receives
                // the elapsed count.
                if (elapsed % 8L == 0L && level() instanceof ServerLevel world) {
                    if (getMatterState() == State.TRANSFORM_SOLID_TO_LIQUID) BastionCombatEffects.gel(world, this, 8);
                    else BastionCombatEffects.helix(world, this, (int) elapsed);
                }
            }
            AttributeInstance resistance = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            // Base value is written only when it changes, to avoid touching the attribute every
            // tick.
            double desired = gasCombat.guarding() ? 1.0 : 0.65;
            if (resistance != null && resistance.getBaseValue() != desired) resistance.setBaseValue(desired);
            // Gas flies, and transforming or dying bodies are moved only by the explicit code
            // above, so vanilla gravity is switched off for those states.
            setNoGravity(getMatterState() == State.GAS || getMatterState().transforming() || getMatterState() == State.DYING);
            updateBossPresentation();
            bossBar.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
            bossBar.setVisible(!isRemoved());
        }
        super.tick();
        // Runs after super.tick, so the logs show the state that this tick produced.
        if (level() instanceof ServerLevel world) debugTick(world);
    }

    /**
     * Does nothing unless debugging is on. It logs the first server tick once and logs every phase
     * or attack change. When the action-bar option is set, it sends a status line every 20 ticks
     * to players within 55 blocks (3025 is 55 squared) and logs that line every 40 ticks.
     */
    private void debugTick(ServerLevel world) {
        if (!BastionDebug.enabled()) return;
        if (!debugLoggedSpawn) {
            debugLoggedSpawn = true;
            BastionDebug.log("SERVER", "CARGADO entity=%d world=%s pos=(%.1f %.1f %.1f)", getId(), world.dimension().identifier(), getX(), getY(), getZ());
        }
        int phase = getMatterState().ordinal();
        int attack = getGasAttack().ordinal();
        if (phase != debugPreviousPhase || attack != debugPreviousAttack) {
            debugPreviousPhase = phase;
            debugPreviousAttack = attack;
            BastionDebug.log("STATE", "entity=%d tick=%d phase=%s attack=%s actionStart=%d", getId(), tickCount, getMatterState(), getGasAttack(), getActionStart());
        }
        if (tickCount % 20 != 0 || !ConfigManager.get().debug.actionBar) return;
        LivingEntity target = getTarget();
        String targetText = target == null || !target.isAlive() ? "SIN_OBJETIVO"
                : String.format(java.util.Locale.ROOT, "dist=%.1f LOS=%s", distanceTo(target), hasLineOfSight(target) ? "SI" : "NO");
        BastionGasCombat.Attack action = getGasAttack();
        String stateText = action == BastionGasCombat.Attack.NONE ? "ESPERANDO"
                : gasCombat.stage().name() + " " + Math.max(0L, world.getGameTime() - getActionStart()) + "/" + action.total;
        String text = "WBCORE-01 | " + getMatterState() + " | " + action + " " + stateText + " | cd="
                + gasCombat.debugGlobalCooldown() + " T=" + gasCombat.debugTornadoCount() + " | " + targetText + " | " + gasCombat.debugReason();
        for (ServerPlayer player : world.players()) {
            if (player.distanceToSqr(this) < 3025.0) player.sendSystemMessage(Component.literal(text), true);
        }
        if (tickCount % 40 == 0) BastionDebug.log("AI", "entity=%d %s", getId(), text);
    }

    /**
     * Throttled to every 5 ticks unless lastBarLabel is empty. It also skips resending when the
     * phase key, rounded-up health, name and marker flag all match the previous signature.
     */
    private void updateBossPresentation() {
        if (tickCount % 5 != 0 && !lastBarLabel.isEmpty()) return;
        State phase = getMatterState();
        // Dying and transforming override the phase name, and an active GUARD attack overrides a
        // stable phase. The key picks the translation under boss.valdeno.bastion.
        String key = phase == State.DYING ? "dying" : phase.transforming() ? "transforming"
                : getGasAttack() == BastionGasCombat.Attack.GUARD ? "guard" : phase.name().toLowerCase(Locale.ROOT);
        String signature = key + ":" + (int) Math.ceil(getHealth()) + ":" + getDisplayName().getString() + ":" + (BastionDebug.enabled() && ConfigManager.get().debug.bossBarMarker);
        if (signature.equals(lastBarLabel)) return;
        lastBarLabel = signature;
        bossBar.setName(Component.empty().append(getDisplayName()).append(Component.literal(" · "))
                .append(Component.translatable("boss.valdeno.bastion." + key))
                .append(Component.literal("  " + (int) Math.ceil(getHealth()) + "/" + (int) getMaxHealth() + (BastionDebug.enabled() && ConfigManager.get().debug.bossBarMarker ? " [WBCORE-01]" : ""))));
        // Each stable phase has its own color, dying is white, and both transformation states are
        // purple.
        bossBar.setColor(phase == State.SOLID ? BossEvent.BossBarColor.YELLOW
                : phase == State.LIQUID ? BossEvent.BossBarColor.GREEN
                : phase == State.GAS ? BossEvent.BossBarColor.BLUE
                : phase == State.DYING ? BossEvent.BossBarColor.WHITE : BossEvent.BossBarColor.PURPLE);
        bossBar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /**
     * Transformations and death freeze the AI completely.
     */
    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        if (getMatterState().transforming() || getMatterState() == State.DYING) {
            stopMoving();
            return;
        }
        LivingEntity target = getTarget();
        // Drops a target that is dead, in another level, a spectator, farther than 48 blocks, or
        // an invulnerable player.
        if (target != null && (!target.isAlive() || target.level() != world || target.isSpectator()
                || distanceToSqr(target) > 48.0 * 48.0
                || target instanceof Player player && player.getAbilities().invulnerable)) {
            setTarget(null);
            target = null;
        }
        // Losing the target mid-attack cancels the attack and halts, so nothing keeps firing at an
        // empty target.
        if (target == null && getGasAttack() != BastionGasCombat.Attack.NONE) {
            gasCombat.cancel(world);
            haltForAction();
        }
        if (target != null && target.isAlive() && tickCount % 12 == 0) BastionCombatEffects.ambient(world, this);
        // The combat tick reports whether an attack is in progress. Most attacks take over
        // movement and end the step here, but ORBIT, and the projectile, burst and mortar attacks
        // while liquid, let the phase movement below keep running.
        boolean attacking = gasCombat.tick(world, target);
        BastionGasCombat.Attack action = getGasAttack();
        boolean mobileLiquid = getMatterState() == State.LIQUID && (action == BastionGasCombat.Attack.PROJECTILE
                || action == BastionGasCombat.Attack.LIQUID_BURST || action == BastionGasCombat.Attack.MORTAR);
        if (attacking && action != BastionGasCombat.Attack.ORBIT && !mobileLiquid) return;
        // Without a target the mob brakes: liquid halves its horizontal speed each tick and gas
        // keeps 80 percent of its velocity, so both slow down instead of stopping at once.
        if (target == null || !target.isAlive()) {
            navigation.stop();
            moveControl.setWait();
            setZza(0.0f);
            setXxa(0.0f);
            lastTargetId = -1;
            if (getMatterState() == State.LIQUID) {
                endLiquidHop();
                Vec3 velocity = getDeltaMovement();
                setDeltaMovement(velocity.x * 0.5, velocity.y, velocity.z * 0.5);
            }
            if (getMatterState() == State.GAS) setDeltaMovement(getDeltaMovement().scale(0.80));
            return;
        }
        // A new target reseeds orbitAngle from the mob's current bearing, so the orbit starts
        // where the mob already is instead of jumping.
        if (target.getId() != lastTargetId) {
            lastTargetId = target.getId();
            Vec3 radial = position().subtract(target.position());
            orbitAngle = Math.atan2(radial.z, radial.x);
            liquidMotion = LiquidMotion.REPOSITION;
            pathCooldown = 0;
        }
        if (obstacleCooldown > 0) obstacleCooldown--;
        // Liquid and gas flip their orbit sense every 160 to 259 ticks.
        if (getMatterState() != State.SOLID && --directionTicks <= 0) {
            orbitDirection = -orbitDirection;
            directionTicks = 160 + random.nextInt(100);
        }
        int turn = getMatterState() == State.SOLID ? 6 : 14;
        lookControl.setLookAt(target, turn, turn);
        if (getMatterState() == State.GAS) {
            flyAround(world, target);
            return;
        }
        if (getMatterState() == State.LIQUID) {
            hopLiquid(world, target);
            return;
        }
        // Solid pathing is recomputed every 10 ticks, and after an unreachable or rejected path it
        // waits 30.
        if (--pathCooldown > 0) return;
        pathCooldown = 10;
        if (getMatterState() != State.SOLID) return;
        // 6.25 is 2.5 squared, so the mob stops once within 2.5 blocks with line of sight.
        if (distanceToSqr(target) <= 6.25 && hasLineOfSight(target)) {
            navigation.stop();
            moveControl.setWait();
            setZza(0.0f);
            setXxa(0.0f);
        } else {
            Path path = navigation.createPath(target, 0);
            if (path == null || !path.canReach() || !navigation.moveTo(path, 1.0)) pathCooldown = 30;
        }
    }

    /**
     * Hop lifecycle. A hop ends only after LIQUID_HOP_CYCLE ticks and on landing, and then it
     * kills horizontal drift. A new hop needs ground contact and an expired cycle. If no safe
     * direction exists, it retries in 10 ticks.
     */
    private void hopLiquid(ServerLevel world, LivingEntity target) {
        navigation.stop();
        moveControl.setWait();
        setZza(0.0f);
        setXxa(0.0f);
        if (isLiquidHopping()) {
            if (tickCount >= nextLiquidHopTick && onGround()) {
                endLiquidHop();
                setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
            }
            return;
        }
        if (!onGround() || tickCount < nextLiquidHopTick) return;
        Vec3 direction = chooseLiquidHop(world, target);
        if (direction.lengthSqr() < 1.0E-4) {
            nextLiquidHopTick = tickCount + 10;
            return;
        }
        // The hop flag and start time are synced, so clients can time the hop animation from the
        // same game tick.
        entityData.set(LIQUID_HOPPING, true);
        entityData.set(LIQUID_HOP_START, world.getGameTime());
        nextLiquidHopTick = tickCount + LIQUID_HOP_CYCLE;
        Vec3 impulse = direction.scale(LIQUID_HOP_SPEED);
        setDeltaMovement(impulse.x, LIQUID_HOP_VERTICAL, impulse.z);
        // Requests a motion sync right away, so clients see the launch velocity without waiting
        // for the regular update.
        needsSync = true;
        world.playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_JUMP, SoundSource.HOSTILE, 0.45F, 0.75F);
        BastionDebug.log("LIQUID_HOP", "entity=%d tick=%d dir=(%.2f,%.2f) impulseY=%.2f", getId(), tickCount, impulse.x, impulse.z, LIQUID_HOP_VERTICAL);
    }

    /**
     * Beyond 4.7 blocks it approaches; otherwise it repositions by stepping orbitAngle 0.22 rad in
     * orbitDirection. The destination is the point at that angle on the 3.6-block ring. Example:
     * 3.6 blocks east of the target with orbitDirection 1, the angle becomes 0.22 and the
     * destination is about (3.51, 0.79) from the target, so the hop is mostly sideways. Unsafe
     * directions fall back to a perpendicular, then the opposite perpendicular, and then no hop.
     */
    private Vec3 chooseLiquidHop(ServerLevel world, LivingEntity target) {
        Vec3 radial = position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        double distance = radial.length();
        if (distance > 4.7) liquidMotion = LiquidMotion.APPROACH;
        else if (distance < 2.5) liquidMotion = LiquidMotion.REPOSITION;
        else liquidMotion = LiquidMotion.REPOSITION;
        // Too close to the target for a stable bearing, it keeps the previous orbitAngle.
        double angle = distance > 0.1 ? Math.atan2(radial.z, radial.x) : orbitAngle;
        orbitAngle = angle + (liquidMotion == LiquidMotion.REPOSITION ? orbitDirection * 0.22 : 0.0);
        Vec3 destination = target.position().add(Math.cos(orbitAngle) * LIQUID_RADIUS, 0.0, Math.sin(orbitAngle) * LIQUID_RADIUS);
        Vec3 displacement = destination.subtract(position()).multiply(1.0, 0.0, 1.0);
        // Already at the destination, it returns zero, which delays the next attempt by 10 ticks.
        if (displacement.lengthSqr() < 0.05) return Vec3.ZERO;
        Vec3 forward = displacement.normalize();
        if (liquidLandingSafe(world, forward)) return forward;
        // The flip persists, so later hops keep orbiting the way that found space.
        orbitDirection = -orbitDirection;
        Vec3 alternative = new Vec3(-forward.z, 0.0, forward.x).scale(orbitDirection);
        if (liquidLandingSafe(world, alternative)) return alternative;
        Vec3 other = alternative.scale(-1.0);
        return liquidLandingSafe(world, other) ? other : Vec3.ZERO;
    }

    /**
     * Checks three things: no ledge for the first 0.7 blocks, free space for the box shifted 0.7
     * forward and raised 0.3, and ground near the landing point 3.7 blocks ahead.
     */
    private boolean liquidLandingSafe(ServerLevel world, Vec3 forward) {
        if (!canStepSafely(world, forward.scale(0.70))) return false;
        if (!world.noCollision(this, getBoundingBox().move(forward.scale(0.70)).move(0.0, 0.30, 0.0))) return false;
        Vec3 landing = position().add(forward.scale(3.7));
        return hasNearbyGround(world, landing);
    }

    /**
     * Orbits the target horizontally while easing toward a 6-block radius and a height 2 blocks
     * above the target, steered entirely by setting velocity.
     */
    private void flyAround(ServerLevel world, LivingEntity target) {
        navigation.stop();
        moveControl.setWait();
        setZza(0.0f);
        setXxa(0.0f);
        setJumping(false);
        Vec3 radial = position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        double distance = radial.length();
        Vec3 normal = distance < 0.1 ? new Vec3(Math.cos(orbitAngle), 0.0, Math.sin(orbitAngle)) : radial.scale(1.0 / distance);
        orbitAngle = Math.atan2(normal.z, normal.x);
        if (horizontalCollision && obstacleCooldown == 0) reverseOrbit();
        // Tangential speed is 0.26 × 0.69 ≈ 0.179 blocks per tick, in the orbit direction.
        Vec3 tangent = new Vec3(-normal.z, 0.0, normal.x).scale(orbitDirection * 0.26 * 0.69);
        // Radial correction pulls toward a 6-block radius. At 10 blocks (6−10)×0.08 = −0.32 is
        // clamped to −0.22, inward. At 3 blocks 0.24 is clamped to 0.16, outward. The total is
        // then capped at 0.26.
        Vec3 horizontal = tangent.add(normal.scale(Mth.clamp((6.0 - distance) * 0.08, -0.22, 0.16)));
        if (horizontal.length() > 0.26) horizontal = horizontal.normalize().scale(0.26);
        // Desired height bobs ±0.35 around 2 above the target, kept inside the world's vertical
        // bounds.
        double altitude = Mth.clamp(target.getY() + 2.0 + Math.sin(tickCount * 0.045) * 0.35, world.getMinY() + 1, world.getMaxY() - getBbHeight() - 0.2);
        Vec3 center = getBoundingBox().getCenter();
        // Floor and ceiling raycasts of 6 blocks run every 4 ticks, when the cached bounds are
        // unset, or after a collision. With no hit, they fall back to world limits.
        if (tickCount % 4 == 0 || !Double.isFinite(flightLow) || horizontalCollision) {
            BlockHitResult floor = world.clip(new ClipContext(center, center.add(0.0, -6.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            BlockHitResult ceiling = world.clip(new ClipContext(center, center.add(0.0, 6.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            flightLow = floor.getType() == HitResult.Type.MISS ? world.getMinY() + 1 : floor.getLocation().y + 0.2;
            flightHigh = ceiling.getType() == HitResult.Type.MISS ? world.getMaxY() - getBbHeight() - 0.2 : ceiling.getLocation().y - getBbHeight() - 0.2;
        }
        // If the floor bound is above the ceiling bound the space is too tight, so the mob holds
        // its current height.
        altitude = flightLow <= flightHigh ? Mth.clamp(altitude, flightLow, flightHigh) : getY();
        // Climbs at 10 percent of the height gap, capped at 0.12 per tick either way.
        double vertical = Mth.clamp((altitude - getY()) * 0.10, -0.12, 0.12);
        Vec3 desired = new Vec3(horizontal.x, vertical, horizontal.z);
        // Blocked path: reverse the orbit if allowed, try a slower 0.18 sideways slide, then
        // vertical motion only, then stop.
        if (!flightSpace(world, desired)) {
            if (obstacleCooldown == 0) reverseOrbit();
            Vec3 slide = new Vec3(-normal.z, 0.0, normal.x).scale(orbitDirection * 0.18);
            Vec3 alternative = new Vec3(slide.x, vertical, slide.z);
            desired = flightSpace(world, alternative) ? alternative : new Vec3(0.0, vertical, 0.0);
            if (!flightSpace(world, desired)) desired = Vec3.ZERO;
        }
        // Eases 15 percent toward the desired velocity each tick. If the eased velocity would
        // collide, it takes the already-checked desired velocity instead.
        Vec3 velocity = getDeltaMovement().lerp(desired, 0.15);
        if (!world.noCollision(this, getBoundingBox().move(velocity))) velocity = desired;
        setDeltaMovement(velocity);
        float facing = (float) (Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0);
        setYRot(Mth.approachDegrees(getYRot(), facing, 10.0F));
        setYBodyRot(getYRot());
    }

    /**
     * Checks a 0.8-block probe along the direction as well as the actual move, so fast and slow
     * moves both see obstacles just ahead.
     */
    private boolean flightSpace(ServerLevel world, Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-4) return true;
        return world.noCollision(this, getBoundingBox().move(velocity.normalize().scale(0.8)))
                && world.noCollision(this, getBoundingBox().move(velocity));
    }

    /**
     * After a reversal, obstacles can't reverse again for 40 ticks, and the timed flip is pushed
     * back to at least 80 ticks away.
     */
    private void reverseOrbit() {
        orbitDirection = -orbitDirection;
        obstacleCooldown = 40;
        directionTicks = Math.max(directionTicks, 80);
    }

    /**
     * Per-phase physics. Transforming and dying don't move, and gas applies its velocity with no
     * gravity, drag or friction.
     */
    @Override
    public void travel(Vec3 input) {
        if (getMatterState().transforming() || getMatterState() == State.DYING) {
            if (isLocalInstanceAuthoritative()) stopMoving();
            return;
        }
        if (getMatterState() == State.GAS) {
            // Bypass LivingEntity.travel: no gravity, drag, friction, or fluid rules apply.
            if (isLocalInstanceAuthoritative()) move(MoverType.SELF, getDeltaMovement());
            return;
        }
        if (getMatterState() == State.LIQUID && isLocalInstanceAuthoritative()) {
            // Liquid gets no walking input, so only hop momentum with vanilla gravity and friction
            // moves it.
            super.travel(Vec3.ZERO);
            return;
        }
        // Solid on ground rotates the local input by yaw into a world heading and probes 0.55
        // blocks along it. If the current velocity or that heading runs off a ledge, it cancels
        // horizontal motion and forces a replan.
        if (getMatterState() == State.SOLID && isLocalInstanceAuthoritative() && level() instanceof ServerLevel world && onGround()) {
            Vec3 velocity = getDeltaMovement();
            double yaw = Math.toRadians(getYRot());
            Vec3 heading = new Vec3(input.x * Math.cos(yaw) - input.z * Math.sin(yaw), 0.0, input.z * Math.cos(yaw) + input.x * Math.sin(yaw));
            if (heading.lengthSqr() > 1.0E-4) heading = heading.normalize().scale(0.55);
            if (!canStepSafely(world, velocity) || !canStepSafely(world, heading)) {
                navigation.stop();
                setZza(0.0F);
                setXxa(0.0F);
                setDeltaMovement(0.0, velocity.y, 0.0);
                pathCooldown = 0;
                input = Vec3.ZERO;
            }
        }
        super.travel(input);
    }

    /**
     * Immune while dying or transforming. Guard cuts damage to 40 percent unless the source
     * bypasses invulnerability.
     */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (getMatterState() == State.DYING || getMatterState().transforming()) return false;
        if (getMatterState() == State.LIQUID && source.getEntity() instanceof Player player && source.getDirectEntity() == player) BastionEffects.wet(player);
        if (gasCombat.guarding() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount *= 0.40F;
            BastionCombatEffects.mineral(world, this, 4);
        }
        // Outside the gas phase, ordinary damage leaves at least 1 health. For example, health 5
        // hit for 12 becomes a 4-point hit, so those phases end by transforming, not dying.
        if (getMatterState() != State.GAS && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) amount = Math.min(amount, Math.max(0.0F, getHealth() - 1.0F));
        boolean hit = super.hurtServer(world, source, amount);
        if (hit) {
            gasCombat.receivedHit();
            if (getMatterState() == State.SOLID) BastionCombatEffects.mineral(world, this, 6);
            else if (getMatterState() == State.LIQUID) BastionCombatEffects.gel(world, this, 8);
            else world.sendParticles(new DustParticleOptions(0x27E7D7, 0.8f), getX(), getY() + 2.0, getZ(), 8, 0.6, 0.6, 0.6, 0.02);
        }
        // Rechecks the phase right after a landed hit, so crossing a health threshold starts the
        // transformation this tick instead of the next.
        if (hit && isAlive() && !getMatterState().transforming()) advanceState();
        return hit;
    }

    @Override
    public boolean doHurtTarget(ServerLevel world, Entity target) {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (getMatterState()) {
            case SOLID -> SoundEvents.IRON_GOLEM_HURT;
            case LIQUID -> SoundEvents.SLIME_HURT;
            default -> SoundEvents.BREEZE_HURT;
        };
    }

    /**
     * In liquid, arrows other than tridents are always reversed. The particles, sound and combat
     * hit notice are throttled to once every 8 ticks.
     */
    @Override
    public ProjectileDeflection deflection(Projectile projectile) {
        if (getMatterState() == State.LIQUID && projectile instanceof AbstractArrow && !(projectile instanceof ThrownTrident)) {
            if (level() instanceof ServerLevel world && world.getGameTime() - lastDeflectSound >= 8L) {
                lastDeflectSound = world.getGameTime();
                BastionCombatEffects.gel(world, this, 8);
                world.playSound(null, getX(), getY() + 1.0, getZ(), SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 0.8F, 1.3F);
                gasCombat.receivedHit();
            }
            return ProjectileDeflection.REVERSE;
        }
        return super.deflection(projectile);
    }

    /**
     * The guard makes repeat calls do nothing. The kill's source and player credit are recorded
     * before vanilla death runs, because loot is delayed 136 ticks.
     */
    @Override
    public void die(DamageSource source) {
        if (getMatterState() == State.DYING || isRemoved()) return;
        entityData.set(STATE, State.DYING.ordinal());
        entityData.set(TRANSFORM_START, level().getGameTime());
        transformEnd = level().getGameTime() + 136L;
        deferredDeathSource = source;
        deathPlayerHitTimer = lastHurtByPlayerMemoryTime;
        if (getLastHurtByPlayer() != null) deathPlayer = getLastHurtByPlayer().getUUID();
        stopMoving();
        setTarget(null);
        if (level() instanceof ServerLevel world) gasCombat.cancel(world);
        super.die(source);
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel world, DamageSource source) {
        deferredDeathSource = source;
    }

    /**
     * Replaces the vanilla death timer. deathTime follows the elapsed ticks, and each of the four
     * effects fires once when its tick (4, 61, 125, 130) is reached, tracked by bit i of
     * deathEvents. At 136, loot drops once with restored player credit, the bar hides and the
     * entity is removed.
     */
    @Override
    protected void tickDeath() {
        if (getMatterState() != State.DYING || !(level() instanceof ServerLevel world)) return;
        int elapsed = (int) Math.max(0L, world.getGameTime() - getTransformStart());
        deathTime = elapsed;
        int[] times = {4, 61, 125, 130};
        for (int i = 0; i < times.length; i++) {
            if (elapsed >= times[i] && (deathEvents & (1 << i)) == 0) {
                deathEvents |= 1 << i;
                BastionDeathEffects.emit(world, this, i);
            }
        }
        if (elapsed >= 136 && !rewardsProcessed) {
            rewardsProcessed = true;
            // At least 1 tick of memory, so a player kill still counts even if the stored timer
            // had reached 0.
            if (deathPlayer != null) setLastHurtByPlayer(deathPlayer, Math.max(1, deathPlayerHitTimer));
            lastHurtByPlayerMemoryTime = deathPlayerHitTimer;
            DamageSource source = deferredDeathSource;
            // After a reload the stored source is lost, so it is rebuilt as a player attack when
            // the killer is online, or as generic damage otherwise.
            if (source == null) {
                Player player = deathPlayer == null ? null : world.getPlayerByUUID(deathPlayer);
                source = player == null ? world.damageSources().generic() : world.damageSources().playerAttack(player);
            }
            super.dropAllDeathLoot(world, source);
            bossBar.removeAllPlayers();
            bossBar.setVisible(false);
            remove(RemovalReason.KILLED);
        }
    }

    /**
     * Transforming and dying bodies can't be shoved by entities or fluids and count as immobile.
     */
    @Override
    public boolean isPushable() {
        return getMatterState() != State.DYING && !getMatterState().transforming() && super.isPushable();
    }

    @Override
    protected boolean isImmobile() {
        return getMatterState() == State.DYING || getMatterState().transforming() || super.isImmobile();
    }

    @Override
    public boolean isPushedByFluid() {
        return getMatterState() != State.DYING && !getMatterState().transforming() && super.isPushedByFluid();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        bossBar.removeAllPlayers();
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    /**
     * Saves remaining transformation ticks rather than an absolute end time, so the timing
     * survives the reload.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putString("MatterState", getMatterState().name());
        view.putInt("MatterTransformRemaining", getTransformTicksRemaining());
        view.putDouble("MatterOrbitAngle", orbitAngle);
        view.putInt("MatterOrbitDirection", orbitDirection);
        view.putInt("MatterDirectionTicks", directionTicks);
        gasCombat.write(view);
        view.putInt("BastionDeathEvents", deathEvents);
        view.putBoolean("BastionRewardsProcessed", rewardsProcessed);
        view.putInt("BastionDeathPlayerHit", deathPlayerHitTimer);
        if (deathPlayer != null) view.putString("BastionDeathPlayer", deathPlayer.toString());
    }

    /**
     * Unknown state names load as SOLID. The state never moves backward from the current synced
     * one, and the transformation timing is rebuilt from the remaining ticks. Example: 30 ticks
     * remaining during liquid-to-gas (85 ticks) sets the start to now − 55, so client animations
     * resume mid-way.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        State loaded;
        try {
            loaded = State.valueOf(view.getStringOr("MatterState", State.SOLID.name()));
        } catch (IllegalArgumentException ignored) {
            loaded = State.SOLID;
        }
        State state = State.values()[Math.max(loaded.ordinal(), getMatterState().ordinal())];
        entityData.set(STATE, state.ordinal());
        int remaining = Mth.clamp(view.getIntOr("MatterTransformRemaining", state.duration()), 0, state.duration());
        transformEnd = level().getGameTime() + remaining;
        entityData.set(TRANSFORM_START, level().getGameTime() - (state.duration() - remaining));
        orbitAngle = view.getDoubleOr("MatterOrbitAngle", 0.0);
        if (!Double.isFinite(orbitAngle)) orbitAngle = 0.0;
        // Any negative saved direction becomes -1, and anything else becomes 1.
        orbitDirection = view.getIntOr("MatterOrbitDirection", 1) < 0 ? -1 : 1;
        directionTicks = Mth.clamp(view.getIntOr("MatterDirectionTicks", 160), 1, 260);
        pathCooldown = 0;
        lastTargetId = -1;
        flightLow = Double.NaN;
        lastBarLabel = "";
        entityData.set(LIQUID_HOPPING, false);
        nextLiquidHopTick = tickCount + 8;
        gasCombat.read(view);
        // Only the four defined death-event bits are kept, and the hit timer is clamped to 0–100.
        deathEvents = view.getIntOr("BastionDeathEvents", 0) & 0x0F;
        rewardsProcessed = view.getBooleanOr("BastionRewardsProcessed", false);
        deathPlayerHitTimer = Mth.clamp(view.getIntOr("BastionDeathPlayerHit", 0), 0, 100);
        try {
            // A missing or malformed id throws, which leaves no recorded killer.
            deathPlayer = UUID.fromString(view.getStringOr("BastionDeathPlayer", ""));
        } catch (IllegalArgumentException ignored) {
            deathPlayer = null;
        }
        // A reload during death resumes the sequence as dead. If rewards were already given, the
        // entity is discarded at once so loot can't drop twice.
        if (state == State.DYING) {
            setHealth(0.0F);
            dead = true;
            if (rewardsProcessed) discard();
        }
        setNoGravity(state == State.GAS || state.transforming() || state == State.DYING);
    }

    /**
     * A single controller with no blend time picks a base animation from the phase. A named action
     * overrides it in stable phases, and the animation is reassigned only when it changes, so held
     * one-shot animations aren't restarted every frame.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("matter", 0, test -> {
            State state = test.getDataOrDefault(VISUAL_STATE, State.SOLID);
            RawAnimation animationToPlay = switch (state) {
                case SOLID -> test.isMoving() ? WALK_SOLID : IDLE_SOLID;
                case TRANSFORM_SOLID_TO_LIQUID -> MELT;
                // Liquid uses the hop flag instead of isMoving, so the move animation tracks hops
                // rather than drift.
                case LIQUID -> test.getDataOrDefault(HOP_VISUAL, false) ? MOVE_LIQUID : IDLE_LIQUID;
                case TRANSFORM_LIQUID_TO_GAS -> EVAPORATE;
                case GAS -> test.isMoving() ? MOVE_GAS : IDLE_GAS;
                case DYING -> ACTIONS.computeIfAbsent("death", key -> RawAnimation.begin().thenPlayAndHold("animation." + key));
            };
            String action = test.getDataOrDefault(ACTION_ANIMATION, "");
            if (!state.transforming() && state != State.DYING && !action.isEmpty())
                animationToPlay = ACTIONS.computeIfAbsent(action, key -> RawAnimation.begin().thenPlayAndHold("animation." + key));
            if (BastionDebug.renderEnabled()) {
                String debugChoice = state + "/" + (action.isEmpty() ? "NONE" : action) + "/"
                        + (state == State.LIQUID ? (test.getDataOrDefault(HOP_VISUAL, false) ? "JUMP" : "LAND") : (test.isMoving() ? "MOVING" : "IDLE"));
                if (!debugChoice.equals(debugLastAnimationChoice)) {
                    debugLastAnimationChoice = debugChoice;
                    BastionDebug.log("CLIENT_ANIM", "entity=%d choice=%s age=%d", getId(), debugChoice, tickCount);
                }
            }
            if (!test.isCurrentAnimation(animationToPlay)) test.setAnimation(animationToPlay);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
