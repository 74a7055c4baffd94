/*
 * Runs a flying boss as a server-side state machine keyed by a string action held in synced entity
 * data, with a per-action tick counter that restarts on every change of action. customServerAiStep
 * picks a target, advances the counter and dispatches on the action: grounded states (idle, intro,
 * recover, land_impact, phase_transition), climbing states (takeoff, pull_up), orbiting flight
 * with dodges, and timed attacks in executeAttack, which hand back to flight, landing or recovery
 * through finishAttack. Movement is requested each tick through requestedFlightMotion or
 * requestedGroundMotion and applied in travel. Clients read the synced action, clock, flinch, bank
 * and strike center to choose and seek GeckoLib clips, and death plays out over 60 ticks in
 * tickDeath before loot drops and the entity is removed.
 */
package com.valdeno.entity.wind;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BossTesting;
import com.valdeno.entity.combat.BossAttackEntity;
import com.valdeno.entity.combat.BossCombatRules;
import com.valdeno.entity.combat.EncounterTerrain;
import com.valdeno.entity.combat.FlightRecovery;
import com.valdeno.entity.combat.NetheriteAdaptation;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.world.PurifyingShockwave;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wind bastion boss. Alternates between flight, where it orbits the target and attacks from the air,
 * and grounded landing/recovery states.
 */
public final class WindEntity extends PathfinderMob implements GeoEntity {
    /**
     * Current state name; customServerAiStep, visualClip and hitFrom all branch on this string, so
     * a new state needs a case in each place that should react to it.
     */
    private static final EntityDataAccessor<String> ACTION = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.STRING);
    /**
     * Mirrors actionTick so clients can seek one-shot clips to the same tick the server is on.
     */
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining ticks of the in-flight hurt clip: hurtServer sets it to 8 and customServerAiStep
     * counts it down once per tick.
     */
    private static final EntityDataAccessor<Integer> FLINCH = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    /**
     * Only the sign matters: visualClip shows bank_left when negative and bank_right when
     * positive, and changeAction puts it back to 0.
     */
    private static final EntityDataAccessor<Integer> BANK = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    /**
     * The strike center travels as fixed-point integers in sixteenths of a block; syncStrikeCenter
     * encodes and vfxStrikeCenter decodes.
     */
    private static final EntityDataAccessor<Integer> STRIKE_X = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STRIKE_Y = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STRIKE_Z = SynchedEntityData.defineId(WindEntity.class, EntityDataSerializers.INT);
    /**
     * Keys under which the renderer passes the clip name, clock and dying flag to the animation
     * controller in registerControllers.
     */
    public static final DataTicket<String> ANIMATION = DataTicket.create("valdeno:wind_animation", String.class);
    public static final DataTicket<Float> TIME = DataTicket.create("valdeno:wind_animation_time", Float.class);
    public static final DataTicket<Boolean> DYING = DataTicket.create("valdeno:wind_dying", Boolean.class);
    /**
     * In blocks; isUsableTarget compares squared distances, so the limit it checks is 56 × 56 =
     * 3136.
     */
    private static final int MAX_TARGET_RANGE = 56;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Players join the bar as they start tracking the entity and leave it when they stop;
     * customServerAiStep hides it while bosses are disabled in the config.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.valdeno.wind_bastion"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Lazily built RawAnimation per clip name, filled on first use by the controller in
     * registerControllers.
     */
    private final Map<String, RawAnimation> clips = new HashMap<>();
    /**
     * Entity ids already hit during the current action; changeAction clears it, so one dive
     * damages each victim at most once.
     */
    private final Set<Integer> strikeVictims = new HashSet<>();
    /**
     * requestedFlightMotion and requestedGroundMotion are cleared at the start of every AI step
     * and consumed by travel; arenaOrigin is the fallback floor and landing point when no floor is
     * found.
     */
    private Vec3 arenaOrigin, landingPoint, dodgeMotion = Vec3.ZERO, requestedFlightMotion, requestedGroundMotion;
    private String lastControllerClip = "", previousAttack = "";
    /**
     * Controller-side memory of the last clip and clock; -1 keeps the first clock reading from
     * looking like a rewind.
     */
    private float lastControllerClock = -1f;
    /**
     * cooldown counts ticks until the next aerial attack may start, recoveryDuration is how long
     * recover lasts, and orbitDirection is always +1 or -1.
     */
    private int airborneTicks, aerialAttacks, dodgeCooldown, hitsSinceDodge, recoveryDuration = 40, climbStalledTicks,
            actionTick, cooldown = 28, lastAttack = -1, missingTargetTicks, bankingTicks,
            bankingCooldown = 45, orbitDirection = 1;
    /**
     * groundAttackSpent allows one grounded gust per blocked takeoff, awakened picks intro over
     * takeoff on the first wake, and lootReleased stops a second loot drop.
     */
    private boolean groundAttackSpent, phaseTransitionPending, awakened, lootReleased;
    /**
     * Highest phase already seen; a rise above it flags phaseTransitionPending exactly once per
     * phase.
     */
    private int lastAnnouncedPhase = 1;
    /**
     * previousClimbY feeds the climb stall counter; orbitAngle is in radians and grows by the
     * orbit step every flying tick.
     */
    private double previousClimbY, orbitAngle;
    private boolean blockedTakeoff;
    /**
     * aim is a unit direction reused by volley spreads, dive launches and knockback fallback;
     * strikeCenter is the floor point chosen when an attack locks.
     */
    private Vec3 aim = new Vec3(0, 0, 1), strikeCenter = Vec3.ZERO;
    /**
     * Kept from die so the delayed loot drop at the end of tickDeath can use the real killing
     * source.
     */
    private DamageSource deathSource;

    /**
     * Persistence is required so the boss is not despawned with ordinary mobs.
     */
    public WindEntity(EntityType<? extends WindEntity> type, Level level) {
        super(type, level);
        this.xpReward = 110;
        this.setPersistenceRequired();
    }

    /**
     * 340 max health is the base the combatPhase thresholds work from; 56 follow range matches
     * MAX_TARGET_RANGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 340.0).add(Attributes.ARMOR, 7.0)
                .add(Attributes.FLYING_SPEED, 0.30).add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 10.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 56.0);
    }

    /**
     * Defaults start every new entity in idle with zero clock, flinch, bank and strike center.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, "idle");
        builder.define(CLOCK, 0);
        builder.define(FLINCH, 0);
        builder.define(BANK, 0);
        builder.define(STRIKE_X, 0);
        builder.define(STRIKE_Y, 0);
        builder.define(STRIKE_Z, 0);
    }

    protected void registerGoals() {
        // Empty. WindEntity drives its own AI movement in customServerAiStep via requestedFlightMotion /
        // requestedGroundMotion — there's no mob AI controller for a goal selector to fight over.
    }

    public String actionName() { return entityData.get(ACTION); }
    public int actionTime() { return entityData.get(CLOCK); }

    /**
     * Decodes the sixteenths: for example x = 10.53 was stored as round(168.48) = 168 and reads
     * back as 10.5, so precision is 1/16 block.
     */
    public Vec3 vfxStrikeCenter() { return new Vec3(entityData.get(STRIKE_X) / 16.0, entityData.get(STRIKE_Y) / 16.0, entityData.get(STRIKE_Z) / 16.0); }

    /** Replicates the current strike center so every client renders the same strike area. */
    private void syncStrikeCenter(Vec3 center) {
        // Math.round keeps the error under half a sixteenth; coordinates past about 134 million
        // blocks would overflow the int cast.
        entityData.set(STRIKE_X, (int) Math.round(center.x * 16.0));
        entityData.set(STRIKE_Y, (int) Math.round(center.y * 16.0));
        entityData.set(STRIKE_Z, (int) Math.round(center.z * 16.0));
    }

    /**
     * With the base 340 health, phase 3 starts below 74.8 health and phase 2 below 180.2; phases
     * are recomputed from health each call, so healing can lower the result.
     */
    public int combatPhase() {
        return getHealth() < getMaxHealth() * .22f ? 3 : getHealth() < getMaxHealth() * .53f ? 2 : 1;
    }

    /**
     * Priority order: flinch during fly/glide shows hurt, then a non-zero bank, then the wounded
     * loop in phase 3; other actions map to attack or utility clips through the switch.
     */
    public String visualClip() {
        String action = actionName();
        if (entityData.get(FLINCH) > 0 && (action.equals("fly") || action.equals("glide"))) return "hurt";
        if (action.equals("fly") || action.equals("glide")) {
            int bank = entityData.get(BANK);
            if (bank != 0) return bank < 0 ? "bank_left" : "bank_right";
            return combatPhase() >= 3 ? "fly_wounded" : action;
        }
        return switch (action) {
            case "gust" -> "attack_gust";
            case "dive" -> "attack_dive";
            case "cyclone" -> "attack_cyclone";
            case "downburst" -> "attack_downburst";
            case "tempest" -> "attack_tempest";
            case "dodge_left" -> "bank_left";
            case "dodge_right" -> "bank_right";
            case "recover" -> "idle";
            // pull_up shows the takeoff clip for its first 22 ticks, then switches to flying.
            case "pull_up" -> actionTime() <= 22 ? "takeoff" : "fly";
            case "idle", "intro", "takeoff", "land", "land_impact", "phase_transition", "death" -> action;
            // Any action not listed, such as a new attack name without a clip, falls back to the
            // flying loop.
            default -> "fly";
        };
    }

    /**
     * Every transition goes through here, so the clock, hit list and bank reset together; a state
     * change made by writing ACTION directly would keep the old clock and victims.
     */
    private void changeAction(String state) {
        entityData.set(ACTION, state);
        actionTick = 0;
        entityData.set(CLOCK, 0);
        strikeVictims.clear();
        bankingTicks = 0;
        entityData.set(BANK, 0);
        navigation.stop();
    }

    public boolean isDying() { return actionName().equals("death"); }

    /**
     * Excludes the boss's own kind and the other bastion bosses, so area attacks never hit allied
     * bosses; players must also pass BossTesting.canEngage.
     */
    private static boolean validVictim(LivingEntity victim) {
        return victim.isAlive() && !victim.isSpectator() && !(victim instanceof WindEntity)
                && !(victim instanceof BastionEntity)
                && !(victim instanceof TideEntity) && (!(victim instanceof Player player) || BossTesting.canEngage(player));
    }

    /**
     * Null-safe, so a missing target simply fails and triggers retargeting in customServerAiStep.
     */
    private boolean isUsableTarget(LivingEntity victim) {
        return victim != null && validVictim(victim)
                && distanceToSqr(victim) < MAX_TARGET_RANGE * MAX_TARGET_RANGE;
    }

    /**
     * On the server the requested motion overrides whatever velocity the tick built up: in flight
     * it replaces the whole delta, on the ground only x and z, keeping vertical speed so gravity
     * still acts.
     */
    public void travel(Vec3 input) {
        if (level() instanceof ServerLevel) {
            if (isNoGravity() && requestedFlightMotion != null) setDeltaMovement(requestedFlightMotion);
            else if (!isNoGravity() && requestedGroundMotion != null) {
                setDeltaMovement(requestedGroundMotion.x, getDeltaMovement().y, requestedGroundMotion.z);
                // Zeroing the input keeps vanilla travel from adding its own steering on top of
                // the requested ground motion.
                input = Vec3.ZERO;
            }
        }
        if (isNoGravity()) {
            move(MoverType.SELF, getDeltaMovement());
            // Flight damping after each move: a requested 0.30 becomes 0.264, though the next AI
            // step usually requests a fresh motion anyway.
            setDeltaMovement(getDeltaMovement().scale(0.88));
            // Resetting fall distance in flight stops the landing from dealing fall damage
            // accumulated while airborne.
            fallDistance = 0;
        } else super.travel(input);
    }

    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        // Cleared first so that if no branch requests motion this tick, travel falls back to
        // normal physics instead of repeating a stale request.
        requestedFlightMotion = null;
        requestedGroundMotion = null;
        // Set on the first AI tick and again on load, so it is the position the boss held when it
        // started or reloaded.
        if (arenaOrigin == null) arenaOrigin = position();
        // With bosses disabled the boss drops its target, removes its attack entities, falls and
        // settles in idle every tick until re-enabled.
        if (!ConfigManager.get().encounters.bossesEnabled) {
            setTarget(null);
            bar.setVisible(false);
            if (level() instanceof ServerLevel server) BossAttackEntity.clearOwned(server, this);
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            if (!isDying() && !actionName().equals("idle")) changeAction("idle");
            return;
        }
        bar.setVisible(true);
        // Once dying, tickDeath drives everything; the AI step only keeps the bar visible.
        if (isDying()) return;
        bar.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0, 1));
        // A phase rise only sets a flag; the transition itself waits for a grounded moment in
        // land_impact, recover, or a landing forced from flight.
        if (combatPhase() > lastAnnouncedPhase) { lastAnnouncedPhase = combatPhase(); phaseTransitionPending = true; }
        if (dodgeCooldown > 0) dodgeCooldown--;
        if (entityData.get(FLINCH) > 0) entityData.set(FLINCH, entityData.get(FLINCH) - 1);
        // Counts only while flying and resets only on touching ground, so time spent falling keeps
        // the previous value.
        if (isNoGravity()) airborneTicks++;
        else if (onGround()) airborneTicks = 0;

        LivingEntity target = getTarget();
        // Retargeting considers players only, picking the nearest one in range and in line of
        // sight; non-player targets come only from hurtServer or lockAttack.
        if (!isUsableTarget(target)) {
            target = world.players().stream().filter(this::isUsableTarget).filter(this::hasLineOfSight)
                    .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            setTarget(target);
        }
        String state = actionName();
        actionTick++;
        // The counter advances before dispatch, so the first tick of any action sees actionTick =
        // 1 and timed events compare against 1-based ticks.
        entityData.set(CLOCK, actionTick);

        // Landing and its impact run before the target check so they finish even after the target
        // is lost.
        if (state.equals("land")) { land(world); return; }
        if (state.equals("land_impact")) {
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            if (actionTick == 6) playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.3f, .8f);
            // The impact pose lasts 20 ticks; a pending phase change plays there if a target
            // exists, otherwise the boss recovers.
            if (actionTick >= 20) {
                if (phaseTransitionPending && target != null) { phaseTransitionPending = false; changeAction("phase_transition"); }
                else beginRecovery();
            }
            return;
        }
        if (target != null) {
            int netheriteCount = NetheriteAdaptation.countNetherite(target);
            NetheriteAdaptation.emitTitanAura(world, this, "wind", netheriteCount);
        }
        // Without a target the boss clears its attack entities and either stands idle on the
        // ground or begins landing from the air.
        if (target == null) {
            if (level() instanceof ServerLevel server) BossAttackEntity.clearOwned(server, this);
            if (!isNoGravity() && onGround()) {
                setNoGravity(false);
                horizontalMotion(Vec3.ZERO);
                changeAction("idle");
            } else beginLanding(world);
            return;
        }

        // A grounded idle boss with a target wakes: the first time through intro, afterwards
        // straight into takeoff.
        if (state.equals("idle")) {
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            if (onGround()) {
                if (awakened) beginClimb("takeoff");
                else changeAction("intro");
                awakened = true;
            }
        } else if (state.equals("intro")) {
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            // Intro lasts 40 ticks with a roar at tick 23, then takeoff.
            if (actionTick == 23) playSound(SoundEvents.RAVAGER_ROAR, 1.6f, .95f);
            if (actionTick >= 40) beginClimb("takeoff");
        } else if (state.equals("takeoff") || state.equals("pull_up")) {
            climb(world, target);
        } else if (state.equals("phase_transition")) {
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            turnToward(target.position());
            // Two roars, the second higher pitched, then recovery after 70 ticks.
            if (actionTick == 25 || actionTick == 51)
                playSound(SoundEvents.RAVAGER_ROAR, 1.4f, actionTick == 25 ? .9f : 1.25f);
            if (actionTick >= 70) beginRecovery();
        } else if (state.equals("recover")) {
            setNoGravity(false);
            horizontalMotion(Vec3.ZERO);
            turnToward(target.position());
            // Recover only counts down while grounded or after a blocked takeoff; if it is still
            // in the air it pulls up instead.
            if (onGround() || blockedTakeoff) {
                if (actionTick >= recoveryDuration) {
                    // Phase transition has highest priority
                    if (phaseTransitionPending) { phaseTransitionPending = false; changeAction("phase_transition"); }
                    // If takeoff blocked and target still in sight, counter-attack from ground
                    else if (blockedTakeoff && !groundAttackSpent && hasLineOfSight(target)) {
                        groundAttackSpent = true;
                        lockAttack(world, target, "gust"); // Ground attack: gust volley
                    }
                    // Normal: try to climb
                    else beginClimb("takeoff");
                }
            } else beginClimb("pull_up");
        } else if (state.equals("dodge_left") || state.equals("dodge_right")) {
            // Dodge lasts 16 ticks and moves by dodgeMotion every tick that
            // EncounterTerrain.safeStep allows, otherwise it holds still.
            setNoGravity(true);
            if (actionTick == 1) {
                playSound(SoundEvents.ELYTRA_FLYING, 1.3f, 1.2f);
                world.sendParticles(ParticleTypes.CLOUD, getX(), getY() + .8, getZ(), 10, .5, .3, .5, .08);
            }
            Vec3 intended = dodgeMotion;
            flightMotion(EncounterTerrain.safeStep(world, this, intended, true) ? intended : Vec3.ZERO);
            // Leaving a dodge guarantees at least 18 ticks before the next attack.
            if (actionTick >= 16) { changeAction("fly"); cooldown = Math.max(18, cooldown); }
        } else if (state.equals("fly") || state.equals("glide")) {
            // Landing checks come first, so a pending phase change or an overlong flight cuts off
            // both dodging and attacking.
            if (phaseTransitionPending || BossCombatRules.needsLanding(aerialAttacks, airborneTicks)) { beginLanding(world); return; }
            // Dodge triggers after two hits since the last dodge, or on every sixth tick when an
            // incoming projectile is detected; BossCombatRules.canDodge makes the final call.
            if (BossCombatRules.canDodge(state, dodgeCooldown, hitsSinceDodge >= 2
                    || tickCount % 6 == 0 && EncounterTerrain.incomingProjectile(world, this))) {
                Vec3 step = EncounterTerrain.sidestep(world, this, target, 2.8, orbitDirection, true);
                // A near-zero sidestep means no room to dodge, so the boss keeps orbiting instead.
                if (step.lengthSqr() > .01) {
                    // travel applies the requested motion unchanged each tick, so 1/16 of the
                    // sidestep over 16 dodge ticks covers the whole step.
                    dodgeMotion = step.scale(.0625);
                    hitsSinceDodge = 0;
                    // Dodges come less often in phase 1 (120 ticks) than later (90 ticks).
                    dodgeCooldown = combatPhase() == 1 ? 120 : 90;
                    changeAction(orbitDirection < 0 ? "dodge_left" : "dodge_right");
                    return;
                }
            }
            setNoGravity(true);
            orbit(world, target);
            turnToward(target.position());
            if (cooldown > 0) cooldown--;
            // An attack starts only when the cooldown is spent, the target is within 30 blocks and
            // in sight; otherwise the boss keeps orbiting.
            if (cooldown == 0 && distanceTo(target) < 30 && hasLineOfSight(target)) {
                double dist = distanceTo(target);
                String attack;
                // Beyond 12 blocks half the rolls choose a far attack, and tempest is only
                // possible from phase 2; all other rolls defer to BossCombatRules.windAttack,
                // which sees the previous attack.
                if (dist > 12 && random.nextBoolean()) {
                    // Far: dive or tempest
                    attack = combatPhase() >= 2 && random.nextBoolean() ? "tempest" : "dive";
                } else {
                    // Otherwise: attack chosen by the combat rules
                    attack = BossCombatRules.windAttack(combatPhase(), dist, previousAttack, random.nextInt(100));
                }
                previousAttack = attack;
                lockAttack(world, target, attack);
            }
        } else {
            executeAttack(world, target, state);
        }
    }

    /**
     * Records the request for travel and also sets x and z now, keeping the current vertical
     * velocity.
     */
    private void horizontalMotion(Vec3 motion) {
        requestedGroundMotion = motion;
        setDeltaMovement(motion.x, getDeltaMovement().y, motion.z);
    }

    /**
     * Records the request for travel and sets the full velocity now.
     */
    private void flightMotion(Vec3 motion) {
        requestedFlightMotion = motion;
        setDeltaMovement(motion);
    }

    /**
     * Entering a climb restarts the flight counters and clears blocked-takeoff state, and zero
     * flight motion prevents leftover velocity on the first tick.
     */
    private void beginClimb(String state) {
        changeAction(state);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        requestedGroundMotion = null;
        requestedFlightMotion = Vec3.ZERO;
        climbStalledTicks = 0;
        previousClimbY = getY();
        aerialAttacks = 0;
        airborneTicks = 0;
        groundAttackSpent = false; // Allow new ground attack next cycle
        blockedTakeoff = false;
    }

    /** Pulls up after a dive, counting it as an aerial attack and keeping the flight time. */
    private void pullUpAfterDive() {
        // beginClimb zeroes the flight counters, so they are saved and restored: 2 attacks and 300
        // airborne ticks become a pull_up carrying 3 and 300, which lets needsLanding still end a
        // long flight.
        int attacks = aerialAttacks + 1, airborne = airborneTicks;
        beginClimb("pull_up");
        aerialAttacks = attacks;
        airborneTicks = airborne;
    }

    /**
     * Floor height comes from below the boss, else below the target, else the arena origin, else
     * the current height; clearance above it decides when the climb is done.
     */
    private void climb(ServerLevel world, LivingEntity target) {
        setNoGravity(true);
        double floorY = EncounterTerrain.floor(world, this, position(), 32)
                .map(floor -> floor.y)
                .orElseGet(() -> EncounterTerrain.floor(world, this, target.position(), 32)
                        .map(floor -> floor.y)
                        .orElse(arenaOrigin == null ? getY() : arenaOrigin.y));
        double clearance = getY() - floorY;
        // A rise under 0.025 blocks in a tick counts as stalled; FlightRecovery.cannotClimb uses
        // that count.
        if (getY() - previousClimbY < .025) climbStalledTicks++;
        else climbStalledTicks = 0;
        previousClimbY = getY();
        turnToward(target.position());

        Vec3 toward = target.position().subtract(position());
        // Climb motion is 0.14 horizontally toward the target and 0.30 up; if terrain blocks it,
        // the boss slides sideways perpendicular to the target in its orbit direction.
        Vec3 flat = new Vec3(toward.x, 0, toward.z).normalize().scale(.14);
        Vec3 step = EncounterTerrain.flightStep(world, this, new Vec3(flat.x, .30, flat.z));
        if (step.lengthSqr() < .001) {
            Vec3 side = new Vec3(-flat.z, 0, flat.x).scale(orbitDirection);
            step = EncounterTerrain.flightStep(world, this, side);
        }
        flightMotion(step);
        // Enough clearance switches to flight with a short 12-tick cooldown; a stalled climb
        // grounds the boss.
        if (FlightRecovery.clearOfGround(actionTick, clearance)) {
            changeAction("fly"); cooldown = 12;
        } else if (FlightRecovery.cannotClimb(actionTick, climbStalledTicks, clearance)) {
            blockedTakeoff = true;
            setNoGravity(false);
            beginRecovery();
            // Set after beginRecovery because beginRecovery overwrites recoveryDuration from the
            // phase.
            recoveryDuration = 16; // Short grounded window before the next takeoff attempt
        }
    }

    private void beginRecovery() {
        setNoGravity(false);
        recoveryDuration = BossCombatRules.windRecovery(combatPhase());
        changeAction("recover");
    }

    /**
     * Lands on the floor found within 48 blocks below, or back at the arena origin if none.
     */
    private void beginLanding(ServerLevel world) {
        setNoGravity(false);
        landingPoint = EncounterTerrain.floor(world, this, position(), 48).orElse(arenaOrigin);
        changeAction("land");
    }

    private void land(ServerLevel world) {
        setNoGravity(false);
        fallDistance = 0;
        // With no landing point the boss drops straight down; otherwise it drifts toward the point
        // at up to 0.20 per tick, covering shorter remaining distances directly.
        Vec3 desired = landingPoint == null ? Vec3.ZERO : landingPoint.subtract(position());
        Vec3 flat = new Vec3(desired.x, 0, desired.z);
        if (flat.length() > .2) flat = flat.normalize().scale(.20);
        if (horizontalCollision) flat = Vec3.ZERO;
        horizontalMotion(flat);
        boolean supported = EncounterTerrain.floor(world, this, position(), 1.2)
                .map(floor -> Math.abs(getY() - floor.y) < .12).orElse(false);
        // Landing counts once onGround is true, or when the floor is within 0.12 blocks after the
        // first two ticks; a target present adds the wind_landing effect.
        if (onGround() || supported && actionTick > 2) {
            aerialAttacks = 0;
            airborneTicks = 0;
            changeAction("land_impact");
            if (getTarget() != null) BossAttackEntity.spawn(world, this, "wind_landing", position(), Vec3.ZERO);
        } else if (actionTick >= 90 && getTarget() != null) beginClimb("pull_up");
    }

    /**
     * Called for every attack start: locks the target, snaps the strike center to the floor under
     * the target, and fixes the aim from box center to box center.
     */
    void lockAttack(ServerLevel world, LivingEntity target, String attack) {
        setTarget(target);
        awakened = true;

        strikeCenter = EncounterTerrain.floor(world, this, target.position(), 24).orElse(target.position());
        syncStrikeCenter(strikeCenter);
        aim = target.getBoundingBox().getCenter().subtract(getBoundingBox().getCenter()).normalize();
        // Normalizing a zero vector gives zero, so overlapping centers fall back to the look
        // direction to keep aim usable.
        if (aim.lengthSqr() < .01) aim = getLookAngle();
        turnToward(target.position());
        changeAction(attack);
        // Area attacks spawn their effect entity at lock time on the strike center; gust, dive and
        // the tempest extras are driven tick by tick in executeAttack.
        if (java.util.Set.of("cyclone", "downburst", "tempest").contains(attack))
            BossAttackEntity.spawn(world, this, "wind_" + attack, strikeCenter, Vec3.ZERO);
        playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.1f, .8f);
    }

    /**
     * Turns at most 12 degrees per tick. Yaw is atan2(z, x) minus 90: a target along +x gives -90;
     * under 0.1 block horizontally the turn is skipped.
     */
    private void turnToward(Vec3 target) {
        Vec3 d = target.subtract(position());
        if (d.horizontalDistanceSqr() < .01) return;
        float wanted = (float) (Mth.atan2(d.z, d.x) * 180 / Math.PI) - 90f;
        setYRot(getYRot() + Mth.clamp(Mth.wrapDegrees(wanted - getYRot()), -12f, 12f));
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
    }

    /**
     * Orbit speed is 0.032 radians per tick (about 196 ticks per lap), 0.045 in phase 3 (about
     * 140), at radius 3.8 or 2.8 around the target and 4 blocks above the floor beneath it.
     */
    private void orbit(ServerLevel world, LivingEntity target) {
        orbitAngle += orbitDirection * (combatPhase() == 3 ? .045 : .032);
        double radius = combatPhase() == 3 ? 2.8 : 3.8;
        double floorY = EncounterTerrain.floor(world, this, target.position(), 24)
                .map(floor -> floor.y).orElse(arenaOrigin.y);
        Vec3 desired = new Vec3(target.getX() + Math.cos(orbitAngle) * radius,
                floorY + 4.0, target.getZ() + Math.sin(orbitAngle) * radius);
        Vec3 delta = desired.subtract(position());
        // Horizontal motion is 7% of the distance to the orbit point, capped at 0.30 per tick;
        // vertical motion comes from BossCombatRules.flightVertical.
        Vec3 flat = new Vec3(delta.x, 0, delta.z).scale(.070);
        if (flat.length() > .30) flat = flat.normalize().scale(.30);
        Vec3 motion = new Vec3(flat.x, BossCombatRules.flightVertical(delta.y), flat.z);
        Vec3 permitted = EncounterTerrain.flightStep(world, this, motion);
        // When terrain removes almost all of a real horizontal move, the orbit direction flips so
        // the boss circles back instead of pressing into a wall.
        if (permitted.horizontalDistanceSqr() < .0001 && motion.horizontalDistanceSqr() > .01) orbitDirection = -orbitDirection;
        flightMotion(permitted);
    }

    /**
     * While flying outside the dive window (ticks 14–31), motion decays to 47% of itself each tick
     * with a small sine bob, so the boss hovers during wind-ups.
     */
    private void executeAttack(ServerLevel world, LivingEntity target, String attack) {
        if (isNoGravity() && !(attack.equals("dive") && actionTick >= 14 && actionTick <= 31)) {
            flightMotion(getDeltaMovement().scale(.47).add(0, Math.sin(tickCount * .1) * .008, 0));
        }
        switch (attack) {
            case "gust" -> {
                // Gust fires volleys on ticks 14 and 25, five projectiles in phase 3 and three
                // otherwise, and ends on tick 36.
                if (actionTick == 14 || actionTick == 25) volley(world, target, combatPhase() == 3 ? 5 : 3, .15, .66);
                if (actionTick >= 36) finishAttack();
            }
            case "dive" -> {
                // At tick 14 the dive locks a fresh aim from the boss's feet to the target's
                // center and launches at 0.78 per tick, 0.95 in phase 3.
                if (actionTick == 14) {
                    aim = target.getBoundingBox().getCenter().subtract(position()).normalize();
                    flightMotion(aim.scale(combatPhase() == 3 ? .95 : .78));
                    playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.3f, 1.4f);
                    playSound(SoundEvents.ELYTRA_FLYING, 1.4f, 1.2f);
                }
                if (actionTick >= 14 && actionTick <= 31) {
                    Vec3 diveMotion = aim.scale(combatPhase() == 3 ? .95 : .78);
                    world.sendParticles(ParticleTypes.CLOUD, getX(), getY() + .3, getZ(),
                            3, .3, .2, .3, .02);
                    boolean impacted = false;
                    // Anything in the box swept along the dive motion and in sight takes 16 damage
                    // once; the hit list keeps later dive ticks from hitting it again.
                    for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox()
                            .expandTowards(diveMotion).inflate(.2), WindEntity::validVictim)) {
                        if (!strikeVictims.contains(victim.getId())
                                && hasLineOfSight(victim)
                                && hitFrom(world, victim, 16f, 1.25, position())) {
                            strikeVictims.add(victim.getId());
                            impacted = true;
                        }
                    }
                    // The dive ends in a slam on a wall, the ground, any successful hit, or an
                    // unsafe next step.
                    if (horizontalCollision || onGround() || impacted
                            || !EncounterTerrain.safeStep(world, this, diveMotion, true)) {
                        // Impact slam
                        world.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + .6, getZ(),
                                1, 0, 0, 0, 0);
                        world.sendParticles(ParticleTypes.POOF, getX(), getY() + .5, getZ(),
                                25, 1.2, .3, 1.2, .15);
                        playSound(SoundEvents.WARDEN_SONIC_BOOM, 1.5f, 1.25f);

                        // Push nearby enemies away from the impact
                        for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class,
                                getBoundingBox().inflate(4.5, 2.0, 4.5), WindEntity::validVictim)) {
                            if (nearby != this && hasLineOfSight(nearby)) {
                                // Break netherite shields on impact
                                NetheriteAdaptation.checkAndBreakShield(nearby);
                                Vec3 push = nearby.position().subtract(position())
                                        .normalize().scale(1.2).add(0, .35, 0);
                                nearby.push(push.x, push.y, push.z);
                            }
                        }

                        pullUpAfterDive();
                        return;
                    }
                    flightMotion(diveMotion);
                }
                // A dive that never impacts pulls up after tick 31 all the same.
                if (actionTick >= 32) pullUpAfterDive();
            }
            case "cyclone" -> {
                // Effect handled by the BossAttackEntity spawned in lockAttack
                if (actionTick >= 61) finishAttack();
            }
            case "downburst" -> {
                if (actionTick == 30) playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.3f, 1.3f);
                if (actionTick >= 48) finishAttack();
            }
            case "tempest" -> {
                // Tempest marks three areas on ticks 16, 32 and 46 within ±2.5 blocks of the
                // target, then fires volleys on ticks 30, 44 and 58, each with a visual-only
                // lightning bolt within ±2 blocks; it ends on tick 80.
                if (actionTick == 16 || actionTick == 32 || actionTick == 46) {
                    // Mark strike areas near the target position
                    Vec3 strikePos = target.position().add((random.nextDouble() - .5) * 5, 0, (random.nextDouble() - .5) * 5);
                    ring(world, strikePos, 1.8, 18);
                    world.sendParticles(ParticleTypes.ELECTRIC_SPARK, strikePos.x, strikePos.y + .2, strikePos.z,
                            15, .6, .2, .6, .05);
                    playSound(SoundEvents.BEACON_POWER_SELECT, 1.2f, 1.8f);
                }
                if (actionTick == 30 || actionTick == 44 || actionTick == 58) {
                    volley(world, target, combatPhase() == 3 ? 5 : 3, .3, .62);
                    BlockPos boltPos = BlockPos.containing(target.position()
                            .add((random.nextDouble() - .5) * 4, 0, (random.nextDouble() - .5) * 4));
                    LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(world, EntitySpawnReason.TRIGGERED);
                    if (bolt != null) {
                        bolt.setPos(Vec3.atBottomCenterOf(boltPos));
                        // A visual-only bolt deals no damage and lights no fire; the damage comes
                        // from the volley.
                        bolt.setVisualOnly(true);
                        world.addFreshEntity(bolt);
                    }
                    playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 1.4f, 1.2f);
                }
                if (actionTick >= 80) finishAttack();
            }
            // Any other state reaching here ends immediately.
            default -> finishAttack();
        }
    }

    /**
     * Each finished attack flips the orbit direction. Grounded attacks go straight to recovery
     * without counting as aerial; airborne ones count toward needsLanding.
     */
    private void finishAttack() {
        // Reverse orbit direction after each attack
        orbitDirection = -orbitDirection;
        if (!isNoGravity()) { beginRecovery(); return; }
        aerialAttacks++;
        if (phaseTransitionPending || BossCombatRules.needsLanding(aerialAttacks, airborneTicks)) {
            if (level() instanceof ServerLevel w) beginLanding(w);
        } else {
            changeAction("fly");
            int netherite = NetheriteAdaptation.countNetherite(getTarget());
            int baseCd = combatPhase() == 3 ? 28 : 38;
            // The post-attack cooldown is 38 ticks, 28 in phase 3, reduced by the target's
            // netherite but never below 16.
            cooldown = Math.max(16, baseCd - NetheriteAdaptation.recoveryReduction(netherite));
        }
    }

    /**
     * Spreads count projectiles evenly around aim: 3 with fan 0.15 fire at -0.15, 0 and +0.15
     * radians, and 5 fire from -0.30 to +0.30.
     */
    private void volley(ServerLevel world, LivingEntity target, int count, double fan, double speed) {
        // Fan of gust projectiles centered on the aim direction
        Vec3 start = getBoundingBox().getCenter().add(0, .35, 0);
        for (int i = 0; i < count; i++) {
            double radians = (i - (count - 1) / 2.0) * fan;
            // yRot turns the direction about the vertical axis, so the fan is horizontal and keeps
            // aim's vertical part.
            Vec3 direction = aim.yRot((float) radians);
            BossAttackEntity.spawn(world, this, "wind_gust", start, direction.scale(speed));
        }
        playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1, 1.5f);
    }

    /**
     * Places particles evenly around the circle; every sixth index also gets a ceremonial
     * particle, so 18 particles give three of them at indices 0, 6 and 12.
     */
    private void ring(ServerLevel world, Vec3 center, double radius, int particles) {
        for (int i = 0; i < particles; i++) {
            double a = Math.PI * 2 * i / particles;
            world.sendParticles(WindVfxParticles.WIND, center.x + Math.cos(a) * radius, center.y + .35,
                    center.z + Math.sin(a) * radius, 1, 0, .03, 0, .005);
            if (i % 6 == 0) world.sendParticles(WindVfxParticles.CEREMONIAL,
                    center.x + Math.cos(a) * radius, center.y + .37, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Damages entities inside a vertical cylinder of the given radius, within 3.1 blocks in
     * height, and only where clearFrom finds no block in the way.
     */
    private void burst(ServerLevel world, Vec3 center, double radius, float damage) {
        ring(world, center, radius, 50); puff(world, center.add(0, .6, 0), 28, radius * .6);
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius + 2, 4, radius + 2), WindEntity::validVictim)) {
            Vec3 d = victim.position().subtract(center);
            if (d.horizontalDistance() <= radius && Math.abs(d.y) < 3.1 && clearFrom(world, center, victim)) hit(world, victim, damage, 1.2);
        }
    }

    /**
     * Casts from 0.8 above the center to the victim's box center against block colliders, ignoring
     * fluids; true only when nothing is hit.
     */
    private boolean clearFrom(ServerLevel world, Vec3 center, LivingEntity victim) {
        Vec3 origin = center.add(0, .8, 0);
        return world.clip(new net.minecraft.world.level.ClipContext(origin, victim.getBoundingBox().getCenter(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    private void trail(ServerLevel world) {
        Vec3 p = position(); world.sendParticles(WindVfxParticles.WIND, p.x, p.y + .8, p.z, 2, .5, .25, .5, .004);
    }
    private void puff(ServerLevel world, Vec3 center, int particles, double spread) {
        world.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, particles, spread, spread * .5, spread, .03);
    }

    /**
     * Knockback then points away from the boss itself.
     */
    public void hit(ServerLevel world, LivingEntity victim, float amount, double push) {
        hitFrom(world, victim, amount, push, position());
    }
    public Vec3 corePosition() { return position().add(0, 1.4, 0); }
    /**
     * Clears the boss's attack entities, holds off attacks for 75 ticks and heals 12% of max
     * health (40.8 of the base 340).
     */
    public void grantElementalRevivalPause(ServerLevel world) { BossAttackEntity.clearOwned(world, this); cooldown = 75; heal(getMaxHealth() * .12f); }

    /**
     * Returns true only when the main hit lands; knockback and the pierce bonus follow only then.
     */
    public boolean hitFrom(ServerLevel world, LivingEntity victim, float amount, double push, Vec3 origin) {
        if (!validVictim(victim) || !BossTesting.canDamage(victim)) return false;
        if (isDying()) return false;

        // Check netherite resistance
        int netherite = NetheriteAdaptation.countNetherite(victim);
        float scaledDamage = amount * NetheriteAdaptation.damageMultiplier(netherite);

        // Dive and slam attacks break netherite shields
        String act = actionName();
        // Only dive, downburst and tempest hits break netherite shields; gust hits do not.
        if (act.equals("dive") || act.equals("downburst") || act.equals("tempest"))
            NetheriteAdaptation.checkAndBreakShield(victim);

        if (victim.hurtServer(world, damageSources().mobAttack(this), scaledDamage)) {
            // Netherite armor piercing damage
            if (netherite > 0) {
                float pierce = NetheriteAdaptation.armorPiercingBonus(netherite);
                // The first hit just set the victim's invulnerability timer, so it is cleared or
                // the magic pierce damage would be absorbed.
                victim.invulnerableTime = 0;
                victim.hurtServer(world, world.damageSources().magic(), pierce);
                world.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        victim.getX(), victim.getY() + 1.0, victim.getZ(), 8, .3, .3, .3, .08);
            }

            Vec3 away = victim.position().subtract(origin);
            // A victim standing almost on the origin is pushed along aim instead of a near-zero
            // direction.
            if (away.horizontalDistanceSqr() < .1) away = aim;
            away = new Vec3(away.x, 0, away.z).normalize();
            // Lift grows with push strength: push 1.2 gives 0.2 + 0.3 = 0.5 upward.
            victim.push(away.x * push, .2 + push * .25, away.z * push);
            com.valdeno.entity.combat.CombatImpulse.apply(victim, victim.getDeltaMovement());
            return true;
        }
        return false;
    }

    /**
     * The boss cannot be hurt while bosses are disabled, and takes 20% extra damage when grounded
     * in a state BossCombatRules.vulnerable accepts.
     */
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (!ConfigManager.get().encounters.bossesEnabled) return false;
        boolean hurt = super.hurtServer(world, source, amount * (onGround() && BossCombatRules.vulnerable(actionName()) ? 1.2f : 1));
        if (hurt && !isDying() && source.getEntity() instanceof LivingEntity attacker && validVictim(attacker)) {
            setTarget(attacker); hitsSinceDodge++;
            // A hit on an idle grounded boss wakes it just as sighting a target does; otherwise
            // the flinch restarts only once the previous one has run out.
            if (actionName().equals("idle") && onGround()) { if (awakened) beginClimb("takeoff"); else changeAction("intro"); awakened = true; }
            else if (entityData.get(FLINCH) == 0) entityData.set(FLINCH, 8);
        }
        return hurt;
    }

    /**
     * True once the death animation has started counting.
     */
    public boolean isAbsorbing() { return deathTime > 0; }
    /**
     * The guard stops repeated die calls from restarting the death action; attack entities are
     * cleared and the boss falls.
     */
    public void die(DamageSource source) {
        if (isDying()) return;
        deathSource = source; changeAction("death"); if (level() instanceof ServerLevel server) BossAttackEntity.clearOwned(server, this); bar.setProgress(0f); setNoGravity(false);
        super.die(source);
    }
    /**
     * Loot is withheld at death and dropped by tickDeath when the animation ends.
     */
    protected void dropAllDeathLoot(ServerLevel world, DamageSource source) {}
    /**
     * Over 60 ticks the bar drains, three particles spiral in from radius 3 (clamped to at least
     * 0.3), and a chime every 6 ticks rises in pitch from 0.7 toward 1.6.
     */
    protected void tickDeath() {
        deathTime++; actionTick = deathTime; entityData.set(CLOCK, actionTick);
        setNoGravity(false); horizontalMotion(Vec3.ZERO); bar.setProgress(Math.max(0, 1f - deathTime / 60f));
        if (level() instanceof ServerLevel world) {
            Vec3 center = getBoundingBox().getCenter(); double angle = deathTime * .35, radius = Math.max(.3, 3.0 * (1 - deathTime / 65.0));
            for (int i = 0; i < 3; i++) { double a = angle + i * Math.PI * 2 / 3; world.sendParticles(ParticleTypes.HAPPY_VILLAGER, center.x + Math.cos(a) * radius, center.y + Math.sin(deathTime * .2 + i) * .5, center.z + Math.sin(a) * radius, 1, -Math.cos(a) * .05, .02, -Math.sin(a) * .05, .02); }
            if (deathTime % 6 == 0) { world.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 4, .4, .4, .4, .03); world.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.2f, .7f + deathTime * .015f); }
            // lootReleased, which is saved, guarantees the loot and cleansing shockwave happen
            // once even if tick 60 is reached again; a missing source falls back to generic
            // damage.
            if (deathTime >= 60) { if (!lootReleased) { lootReleased = true; super.dropAllDeathLoot(world, deathSource == null ? damageSources().generic() : deathSource); PurifyingShockwave.cleanse(world, blockPosition(), 18); } bar.removeAllPlayers(); remove(Entity.RemovalReason.KILLED); }
        }
    }
    /**
     * Matches the xpReward set in the constructor.
     */
    protected int getBaseExperienceReward(ServerLevel world) { return 110; }
    public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bar.addPlayer(player); }
    public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bar.removePlayer(player); }
    /**
     * Removing the boss for any reason also hides its bar and deletes its attack entities.
     */
    public void remove(Entity.RemovalReason reason) { bar.removeAllPlayers(); if (level() instanceof ServerLevel server) BossAttackEntity.clearOwned(server, this); super.remove(reason); }
    /**
     * Never despawns by distance.
     */
    public boolean removeWhenFarAway(double distance) { return false; }
    /**
     * The combat state, target flag and clock are written out, but readAdditionalSaveData reads
     * back only the Wind-prefixed keys.
     */
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { super.addAdditionalSaveData(output); output.putString("CombatRevision", "exp16-sanctuaries-marea"); output.putString("CombatState", actionName()); output.putBoolean("CombatHasTarget", getTarget() != null); output.putInt("CombatClock", actionTime()); output.putBoolean("WindAwakened", awakened); output.putInt("WindPhase", lastAnnouncedPhase); output.putBoolean("WindLootReleased", lootReleased); output.putBoolean("WindPhaseTransitionPending", phaseTransitionPending); output.putInt("WindOrbitDirection", orbitDirection); }
    /**
     * Loading restores the flags, clamps the phase to 1–3, forces the orbit direction to ±1,
     * resets flight counters and cooldowns, re-anchors arenaOrigin at the loaded position, and
     * restarts in idle, or in death if health is zero.
     */
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { super.readAdditionalSaveData(input); awakened = input.getBooleanOr("WindAwakened", false); lastAnnouncedPhase = Mth.clamp(input.getIntOr("WindPhase", 1), 1, 3); lootReleased = input.getBooleanOr("WindLootReleased", false); phaseTransitionPending = input.getBooleanOr("WindPhaseTransitionPending", false); orbitDirection = input.getIntOr("WindOrbitDirection", 1) < 0 ? -1 : 1; arenaOrigin = position(); airborneTicks = aerialAttacks = 0; dodgeCooldown = 80; bankingCooldown = 45; bankingTicks = 0; if (level() instanceof ServerLevel server) BossAttackEntity.clearOwned(server, this); missingTargetTicks = 0; cooldown = 30; setNoGravity(false); changeAction(getHealth() > 0 ? "idle" : "death"); bar.setVisible(getHealth() > 0); }
    /**
     * One controller with a 3-tick blend. It resets when the clip name changes, or when the clock
     * drops more than 2 ticks, which catches a new action that reuses the same clip.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<>("flight", 3, state -> {
            String clipName = state.getDataOrDefault(ANIMATION, "idle"); float clock = state.getDataOrDefault(TIME, 0f);
            if (!clipName.equals(lastControllerClip) || clock < lastControllerClock - 2f) { state.controller().reset(); lastControllerClip = clipName; }
            lastControllerClock = clock;
            // Fly, glide, idle and wounded flight loop; every other clip plays once and holds its
            // last frame.
            RawAnimation animation = clips.computeIfAbsent(clipName, name -> { String key = "animation.bastion_viento." + name; return java.util.Set.of("fly", "glide", "idle", "fly_wounded").contains(name) ? RawAnimation.begin().thenLoop(key) : RawAnimation.begin().thenPlayAndHold(key); });
            state.controller().setTransitionTicks(java.util.Set.of("fly", "glide", "idle", "fly_wounded").contains(clipName) ? 3 : 0); var play = state.setAndContinue(animation);
            // One-shot clips are seeked to the synced clock divided by 20, so clock 30 sets 1.5
            // and clients stay in step with the server's action timing.
            if (clipName.startsWith("attack_") || java.util.Set.of("intro", "takeoff", "land", "land_impact", "phase_transition", "death", "bank_left", "bank_right").contains(clipName)) state.controller().setAnimationTime(Math.max(0, clock) / 20.0);
            return play;
        }));
    }
    /**
     * Instance cache created once per entity in the field initializer.
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
