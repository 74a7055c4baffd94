/*
 * Runs a large boss mob that sleeps until a player is in view and then drives its own per-tick
 * pose state machine. The pose machine covers melee, charge, leap, projectile and healing moves,
 * and it can also spawn short-lived illusion copies of the boss. Pose name, pose clock, a flinch
 * counter and the illusion flag live in synced entity data, so the GeckoLib controller can choose
 * clips from them. Server-only fields hold cooldowns, the attack direction and charge victims.
 * customServerAiStep picks a target and then either chooses an attack from idle or advances the
 * active pose through tickAttack, which returns to idle through finish. On death, a timed pose
 * runs in tickDeath before loot drops and PurifyingShockwave.cleanse runs.
 */
package com.valdeno.entity.bastion;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.combat.BossCombatRules;
import com.valdeno.entity.combat.EncounterTerrain;
import com.valdeno.entity.combat.NetheriteAdaptation;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class BastionEntity extends PathfinderMob implements GeoEntity {
    public static final float SIZE_SCALE = 1.4f;
    /** Squared distance beyond which the current target is dropped. */
    private static final double DETECTION_RANGE_SQ = 48.0 * 48.0;
    /**
     * Value the synced flinch counter is set to when an idle, awakened boss is hit by a living
     * attacker; while it stays above zero, visualPoseName reports "hurt" instead of "idle".
     */
    private static final int FLINCH_TICKS = 10;

    /**
     * Synced pose name, "sleep" at spawn; every change should go through pose() so the clock and
     * per-pose state reset together.
     */
    private static final EntityDataAccessor<String> POSE = SynchedEntityData.defineId(BastionEntity.class, EntityDataSerializers.STRING);
    /**
     * Synced copy of actionTick, written by syncClock, so clients know how far into the current
     * pose the server is.
     */
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(BastionEntity.class, EntityDataSerializers.INT);
    /**
     * Counts down by one per non-illusion AI step.
     */
    private static final EntityDataAccessor<Integer> FLINCH = SynchedEntityData.defineId(BastionEntity.class, EntityDataSerializers.INT);
    /**
     * Marks a clone made by spawnIllusion: it skips the boss logic, has no boss bar and vanishes
     * on any hit.
     */
    private static final EntityDataAccessor<Boolean> ILLUSION = SynchedEntityData.defineId(BastionEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Read by the animation controller in registerControllers, which falls back to "sleep" when
     * ANIMATION has no value.
     */
    public static final DataTicket<String> ANIMATION = DataTicket.create("valdeno:bastion_animation", String.class);
    public static final DataTicket<Float> TIME = DataTicket.create("valdeno:bastion_time", Float.class);
    public static final DataTicket<Boolean> DYING = DataTicket.create("valdeno:bastion_dying", Boolean.class);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Shown to each player who starts seeing a non-illusion boss; its progress is set to the
     * health fraction on every active AI step.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.translatable("entity.valdeno.primordial_bastion"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    /** LivingEntity.getId() values already struck during the current charge pose. */
    private final Set<Integer> chargeVictims = new HashSet<>();

    /**
     * Ticks since the current pose began; reset by pose(), overwritten from deathTime while dying,
     * and jumped forward when a leap lands.
     */
    private int actionTick;
    /**
     * Ticks before idle may start another attack; counts down only on idle steps that have a
     * target and are not spent on a dodge.
     */
    private int cooldown;
    /**
     * Index 0 to 6 of the previous attack; starting at -1 means the first choice never counts as a
     * repeat.
     */
    private int lastAttack = -1;
    /**
     * Consecutive idle steps without a target; once past 200 the boss slowly regenerates.
     */
    private int noTargetTicks;
    private int dodgeCooldown;
    private int hitsSinceDodge;
    /**
     * Starts at 100, so the mirage cannot be chosen during the first 100 active steps; choosing it
     * resets this to 220.
     */
    private int mirageCooldown = 100;
    /**
     * Per-tick horizontal velocity applied for every tick of the dodge pose.
     */
    private Vec3 dodgeMotion = Vec3.ZERO;
    private boolean awakened;
    /**
     * Makes the leap landing effects run once per leap; beginAttack clears it.
     */
    private boolean landed;
    /**
     * Saved, so a boss reloaded after its loot dropped does not drop it again.
     */
    private boolean lootReleased;
    /**
     * Flattened unit vector that attacks, charges, volleys and facing all use; it starts pointing
     * along +Z.
     */
    private Vec3 attackDirection = new Vec3(0, 0, 1);
    /**
     * Kept from die() so the loot dropped later in tickDeath uses the real killing source.
     */
    private DamageSource deathSource;

    public BastionEntity(EntityType<? extends BastionEntity> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        // Stops the game from despawning the boss; removeWhenFarAway also returns false.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 360.0).add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(POSE, "sleep").define(CLOCK, 0).define(FLINCH, 0).define(ILLUSION, false);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal is the only goal; targeting, chasing and attacking are all done by hand in
        // customServerAiStep.
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    public boolean isIllusion() { return this.entityData.get(ILLUSION); }
    public void setIllusion(boolean illusion) { this.entityData.set(ILLUSION, illusion); }
    public String poseName() { return this.entityData.get(POSE); }
    public int poseTick() { return this.entityData.get(CLOCK); }

    /**
     * Flinching only changes what clients see, and only while idle; the server pose stays "idle".
     */
    public String visualPoseName() {
        String pose = poseName();
        return pose.equals("idle") && this.entityData.get(FLINCH) > 0 ? "hurt" : pose;
    }

    /** True while the death pose is playing. */
    public boolean isAbsorbing() { return poseName().equals("death"); }
    /**
     * Shared predicate for target search and every area query, so illusions and other bosses are
     * never hit. Players must also pass BossTesting.canEngage.
     */
    public static boolean combatVictim(LivingEntity victim) {
        return victim.isAlive()
                && !victim.isSpectator()
                && !(victim instanceof BastionEntity)
                && (!(victim instanceof Player player) || BossTesting.canEngage(player));
    }

    /**
     * Null-safe; a target more than 48 blocks away, dead, spectating or otherwise invalid is
     * dropped on the next step.
     */
    private boolean targetUsable(LivingEntity victim) {
        return victim != null
                && combatVictim(victim)
                && this.distanceToSqr(victim) < DETECTION_RANGE_SQ;
    }

    /**
     * Every pose change resets the clock and clears charge victims. This lets a new charge hit the
     * same entity again and stops a leftover count from making a fresh pose skip its early-tick
     * events.
     */
    private void pose(String id) {
        this.entityData.set(POSE, id);
        this.actionTick = 0;
        this.entityData.set(CLOCK, 0);
        this.navigation.stop();
        this.chargeVictims.clear();
    }

    private void syncClock() { this.entityData.set(CLOCK, this.actionTick); }
    private void stopMotion() {
        this.navigation.stop();
        this.getMoveControl().setWait();
        this.setZza(0); this.setXxa(0);
        // Keeps vertical velocity, so gravity and falling still apply while horizontal movement
        // stops.
        this.setDeltaMovement(0, getDeltaMovement().y, 0);
    }

    @Override
    protected void customServerAiStep(ServerLevel world) {
        // With bosses disabled in config, the boss drops its target, hides the bar and goes back
        // to sleep, unless it is already asleep or dying, and does nothing else.
        if (!ConfigManager.get().encounters.bossesEnabled) {
            setTarget(null);
            stopMotion();
            bar.setVisible(false);
            if (!poseName().equals("sleep") && !isAbsorbing()) pose("sleep");
            return;
        }
        // Illusion branch: the clone runs straight along its attackDirection each tick. It
        // vanishes after 42 ticks, on hitting a wall, or on touching a player.
        if (this.isIllusion()) {
            super.customServerAiStep(world);
            this.actionTick++;
            this.syncClock();
            this.setDeltaMovement(attackDirection.x * 0.82, getDeltaMovement().y, attackDirection.z * 0.82);
            if (this.actionTick % 3 == 0) {
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.699999988079071, getZ(), 4, 0.3, 0.2, 0.3, 0.02);
                world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.5599999904632569, getZ(), 2, 0.2, 0.1, 0.2, 0.01);
            }
            // Non-player victims in the box are ignored; the first player touched takes 7 damage
            // and a push, and the clone is gone.
            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.5), BastionEntity::combatVictim)) {
                if (victim instanceof Player player) {
                    player.hurtServer(world, damageSources().mobAttack(this), 7.0f);
                    Vec3 push = attackDirection.scale(0.85).add(0, 0.25, 0);
                    player.push(push.x, push.y, push.z);
                    playSound(SoundEvents.GLASS_BREAK, 1.3f, 1.2f);
                    playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f, 1.6f);
                    world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.8, getZ(), 22, 0.5, 0.5, 0.5, 0.1);
                    // Returns right after discard so no more logic runs for the removed clone this
                    // step.
                    this.discard();
                    return;
                }
            }
            if (this.horizontalCollision || this.actionTick >= 42) {
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.8, getZ(), 16, 0.4, 0.4, 0.4, 0.08);
                playSound(SoundEvents.AMETHYST_BLOCK_BREAK, 1.2f, 1.3f);
                discard();
            }
            return;
        }
        super.customServerAiStep(world);
        bar.setVisible(true);
        // The timers below run on every active step, whatever the pose.
        if (mirageCooldown > 0) mirageCooldown--;
        if (this.entityData.get(FLINCH) > 0) this.entityData.set(FLINCH, this.entityData.get(FLINCH) - 1);
        bar.setProgress(getHealth() / getMaxHealth());
        if (awakened && this.tickCount % 16 == 0) {
            world.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 3.9374999329447746, getZ(), 1, 0.1, 0.06, 0.1, 0.003);
        }

        LivingEntity target = this.getTarget();
        // When the target is unusable, a new one is searched for only every 10 ticks. The search
        // picks the nearest valid player in line of sight within 40 blocks when awake or 28 when
        // asleep. For example, a player 30 blocks away does not wake a sleeping boss.
        if (!targetUsable(target)) {
            setTarget(null);
            if (this.tickCount % 10 == 0) {
                double detectionRange = awakened ? 40.0 : 28.0;
                target = world.players().stream()
                    .filter(player -> combatVictim(player) && this.distanceToSqr(player) < detectionRange * detectionRange
                            && hasLineOfSight(player))
                    .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (targetUsable(target) && hasLineOfSight(target)) setTarget(target);
                else target = null;
            } else target = null;
        }

        String state = poseName();
        // Sleep waits without moving; finding any target wakes it through the awaken pose.
        if (state.equals("sleep")) {
            stopMotion();
            if (target != null) {
                awakened = true; pose("awaken");
                playSound(SoundEvents.IRON_GOLEM_REPAIR, 1.3f, 0.55f);
            }
            return;
        }
        if (state.equals("idle")) {
            this.actionTick++; this.syncClock();
            if (target != null) {
                // Runs NetheriteAdaptation's aura for the current target on each idle tick that
                // has one.
                int netheriteCount = NetheriteAdaptation.countNetherite(target);
                NetheriteAdaptation.emitTitanAura(world, this, "jade", netheriteCount);
            }
            if (target == null) {
                stopMotion();
                // After more than 200 target-less idle steps, the boss heals 1 point every 20
                // ticks; any target resets the count below.
                if (++noTargetTicks > 200 && this.tickCount % 20 == 0 && getHealth() < getMaxHealth()) this.heal(1);
                return;
            }
            noTargetTicks = 0;
            this.getLookControl().setLookAt(target, 15, 15);
            if (dodgeCooldown > 0) dodgeCooldown--;
            // A dodge is considered after two hits since the last dodge, or every sixth tick if an
            // incoming projectile is found. BossCombatRules.canDodge has the final say, and the
            // boss must be on the ground.
            if (BossCombatRules.canDodge(state, dodgeCooldown, hitsSinceDodge >= 2
                    || this.tickCount % 6 == 0 && EncounterTerrain.incomingProjectile(world, this)) && onGround()) {
                int side = random.nextBoolean() ? -1 : 1;
                Vec3 sidestep = EncounterTerrain.sidestep(world, this, target, 2.4, side, false);
                // A sidestep shorter than 0.1 blocks cancels the dodge. Otherwise it is split over
                // the 12-tick dodge pose: a 2.4-block vector gives 0.2 blocks per tick.
                if (sidestep.lengthSqr() > 0.01) {
                    dodgeMotion = sidestep.scale(0.08333333333333333);
                    // Below half health the next dodge comes sooner, after 80 ticks instead of
                    // 110.
                    dodgeCooldown = getHealth() < getMaxHealth() * 0.5f ? 80 : 110;
                    hitsSinceDodge = 0;
                    pose("dodge");
                    return;
                }
            }
            if (cooldown > 0) cooldown--;
            double distance = this.distanceTo(target);
            boolean enrage = getHealth() < getMaxHealth() * 0.35f;
            // An attack starts only with cooldown at zero, line of sight and the target under 26
            // blocks away; otherwise the boss chases or holds still.
            if (cooldown == 0 && hasLineOfSight(target) && distance < 26) {
                int attack;
                // The mirage needs health at or below 70%, its cooldown at zero and a 1-in-3 roll.
                // Otherwise, far targets (over 10) get leap 1/2, charge 1/4 and volley 1/4. Close
                // targets get roar 1/4, bite 3/8 and stomp 3/8. Mid-range targets pick charge,
                // leap or volley with equal odds.
                if (getHealth() <= getMaxHealth() * 0.7f && mirageCooldown == 0 && random.nextInt(3) == 0) {
                    attack = 6; mirageCooldown = 220;
                } else if (distance > 10) attack = random.nextBoolean() ? 4 : (random.nextBoolean() ? 3 : 5);
                else if (distance < 6.439999890327453) attack = random.nextInt(4) == 0 ? 2 : (random.nextBoolean() ? 0 : 1);
                else attack = 3 + random.nextInt(3);
                // A repeated attack moves to the next index, so bite twice becomes stomp and
                // volley twice becomes bite; the new choice can fall outside the current distance
                // band. The mirage is exempt.
                if (attack == lastAttack && attack != 6) attack = (attack + 1) % 6;
                lastAttack = attack;
                String next = switch (attack) {
                    case 0 -> "bite"; case 1 -> "stomp"; case 2 -> "roar"; case 3 -> "charge_start";
                    case 4 -> "leap"; case 5 -> "jade_volley"; default -> "jade_mirage";
                };
                beginAttack(next, target);
            } else if (distance > 4.899999916553497 && this.tickCount % 5 == 0) {
                double pace = enrage ? 1.28 : 1.1;
                this.navigation.moveTo(target, pace);
            } else if (distance <= 4.899999916553497) this.navigation.stop();
            return;
        }
        // Every remaining pose is timed by actionTick.
        this.actionTick++; this.syncClock();
        if (state.equals("awaken")) { stopMotion(); if (actionTick >= BastionTimings.AWAKEN) finish(25); return; }
        // Losing the target partway through an attack ends it at once with a 35-tick recovery.
        if (target == null) {
            stopMotion(); finish(35); return;
        }
        tickAttack(world, target, state);
    }

    /**
     * Silently ignored while dying or for an unusable target; any name outside the seven attack
     * poses throws IllegalArgumentException.
     */
    public void beginAttack(String name, LivingEntity target) {
        if (this.isAbsorbing() || !targetUsable(target)) return;
        if (!Set.of("bite", "stomp", "roar", "charge_start", "leap", "jade_volley", "jade_mirage").contains(name))
            throw new IllegalArgumentException(name);
        setTarget(target); awakened = true; landed = false; pose(name);
        Vec3 direction = target.position().subtract(position());
        attackDirection = new Vec3(direction.x, 0, direction.z).normalize();
        // A target nearly straight above or below flattens to an almost-zero vector, so the
        // current look direction is used instead.
        if (attackDirection.lengthSqr() < 0.1) attackDirection = getLookAngle();
        faceAttack();
    }

    private void faceAttack() {
        // Converts the direction to yaw: (0,0,1) gives atan2(1,0) = 90 degrees, minus 90 gives yaw
        // 0, which faces +Z.
        this.setYRot((float) (Mth.atan2(attackDirection.z, attackDirection.x) * 180 / Math.PI) - 90);
        this.setYBodyRot(this.getYRot()); this.setYHeadRot(this.getYRot());
    }

    /**
     * Below half health, the recovery drops by 10 but not below 16, and the netherite reduction
     * comes off after that, with 12 ticks as the floor. For example, finish(38) at 40% health with
     * a reduction of 5 gives max(16,28) = 28, then 23.
     */
    private void finish(int recoveryTicks) {
        pose("idle");
        int netheriteCount = NetheriteAdaptation.countNetherite(getTarget());
        int reduction = NetheriteAdaptation.recoveryReduction(netheriteCount);
        int base = getHealth() < getMaxHealth() * 0.5 ? Math.max(16, recoveryTicks - 10) : recoveryTicks;
        cooldown = Math.max(12, base - reduction);
    }

    private void tickAttack(ServerLevel world, LivingEntity target, String state) {
        // Horizontal motion is cancelled every attack tick, except once a leap has launched, so
        // the jump arc is not stopped mid-air.
        if (!state.equals("leap") || actionTick < BastionTimings.LEAP_LAUNCH) stopMotion();
        faceAttack();
        switch (state) {
            // Twelve ticks of the precomputed dodgeMotion, with a dash effect on the first tick.
            case "dodge" -> {
                this.navigation.stop();
                if (actionTick == 1) {
                    playSound(SoundEvents.RAVAGER_STEP, 1.2f, 1.4f);
                    BastionEffectEntity.spawn(world, this, "dash", position().add(0, 0.699999988079071, 0), Vec3.ZERO, 10);
                }
                setDeltaMovement(dodgeMotion.x, getDeltaMovement().y, dodgeMotion.z);
                if (actionTick >= 12) finish(16);
            }
            case "hurt" -> { if (actionTick >= 12) finish(20); }
            case "bite" -> {
                // A minDot of 0.3 limits the bite to victims within about 72 degrees either side
                // of the facing direction.
                if (actionTick == BastionTimings.BITE_HIT) damageCone(world, 6.579999887943268, 0.3, 11, 0.3);
                if (actionTick >= BastionTimings.BITE) finish(30);
            }
            case "stomp" -> {
                // Dust lands on a ring every third tick from 6 to 18; the angle advances 0.8
                // radians per tick plus a quarter turn chosen by tickCount.
                if (actionTick >= 6 && actionTick < 19 && actionTick % 3 == 0) {
                    double angle = actionTick * 0.8 + (tickCount % 4) * Math.PI / 2.0;
                    double radius = 3.359999942779541;
                    world.sendParticles(ParticleTypes.DUST_PLUME, getX() + Math.cos(angle) * radius, getY() + 0.1, getZ() + Math.sin(angle) * radius, 2, 0.1, 0.05, 0.1, 0.02);
                    if (actionTick == 8 || actionTick == 14) playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.2f, 0.6f);
                }
                // The stomp deals no damage directly here; it spawns a "stomp" effect owned by the
                // boss for 22 ticks.
                if (actionTick == BastionTimings.STOMP_HIT) { BastionEffectEntity.spawn(world, this, "stomp", position(), Vec3.ZERO, 22); playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.6f, 0.45f); }
                if (actionTick >= BastionTimings.STOMP) finish(38);
            }
            case "roar" -> {
                if (actionTick == BastionTimings.ROAR_HIT) {
                    // A minDot of -0.2 widens the roar to about 101 degrees either side, with low
                    // damage but strong knockback.
                    damageCone(world, 11.199999809265137, -0.2, 5, 1.2);
                    BastionEffectEntity.spawn(world, this, "roar", position().add(attackDirection.scale(3.2199999451637265)).add(0, 2.9399999499320986, 0), Vec3.ZERO, 16);
                    playSound(SoundEvents.RAVAGER_ROAR, 1.8f, 0.65f);
                }
                if (actionTick >= BastionTimings.ROAR) finish(38);
            }
            case "charge_start" -> {
                if (actionTick >= 6 && actionTick < 26 && actionTick % 6 == 0) {
                    world.sendParticles(ParticleTypes.CRIT, getX() + attackDirection.x * 2, getY() + 0.5, getZ() + attackDirection.z * 2, 5, 0.2, 0.2, 0.2, 0.08);
                    playSound(SoundEvents.RAVAGER_STEP, 1f, 0.7f);
                }
                // Switching to charge_loop resets the clock, so CHARGE_RUN counts from the start
                // of the run.
                if (actionTick >= BastionTimings.CHARGE_START) pose("charge_loop");
            }
            case "charge_loop" -> {
                setDeltaMovement(attackDirection.x * 0.77, getDeltaMovement().y, attackDirection.z * 0.77);
                if (actionTick % 4 == 0) BastionEffectEntity.spawn(world, this, "dash", position().subtract(attackDirection.scale(1.9599999666213987)).add(0, 0.5599999904632569, 0), Vec3.ZERO, 8);
                for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.6), BastionEntity::combatVictim)) {
                    // Each entity is struck at most once per charge, keyed by entity id.
                    if (chargeVictims.add(victim.getId())) hit(world, victim, 14, 0.9);
                }
                if (horizontalCollision || actionTick >= BastionTimings.CHARGE_RUN) { stopMotion(); pose("charge_stop"); }
            }
            case "charge_stop" -> { if (actionTick >= BastionTimings.CHARGE_STOP) finish(45); }
            case "jade_volley" -> {
                if (actionTick == 18) BastionEffectEntity.spawn(world, this, "roar", position().add(0, 2.519999957084656, 0), Vec3.ZERO, 10);
                // Three five-spike volleys fire at ticks 24, 32 and 40; the middle one is turned
                // by 0.1 radians so its spikes fall between the others.
                if (actionTick == 24 || actionTick == 32 || actionTick == 40) volley(world, target, 5, (actionTick == 32 ? 0.1 : 0));
                if (actionTick >= BastionTimings.VOLLEY) finish(50);
            }
            case "jade_mirage" -> {
                // Heals 3.5 on ticks 5, 10 and so on up to 45: nine heals for 31.5 health in
                // total.
                stopMotion();
                if (actionTick == 1) {
                    playSound(SoundEvents.EVOKER_CAST_SPELL, 1.5f, 0.7f);
                    playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.6f, 0.5f);
                    world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.8, getZ(), 28, 1.4, 0.6, 1.4, 0.05);
                    // Two clones spawn, one on each side of the boss.
                    spawnIllusion(world, target, 1);
                    spawnIllusion(world, target, -1);
                }
                if (actionTick % 5 == 0 && actionTick <= 45) {
                    this.heal(3.5f);
                    world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.6799999713897704, getZ(), 8, 0.8, 0.4, 0.8, 0.04);
                    world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.5599999904632569, getZ(), 4, 0.6, 0.2, 0.6, 0.02);
                    playSound(SoundEvents.BEACON_AMBIENT, 0.9f, 1.6f);
                }
                if (actionTick >= 50) { playSound(SoundEvents.RAVAGER_ROAR, 1.3f, 0.75f); finish(35); }
            }
            case "leap" -> {
                if (actionTick == BastionTimings.LEAP_LAUNCH) {
                    // Horizontal speed grows with distance, capped at 0.38: a target 10 blocks
                    // away gives about 0.286, and one 20 blocks away hits the cap.
                    double strength = Math.min(0.38, distanceTo(target) / 35.0f);
                    setDeltaMovement(attackDirection.x * strength, 0.9, attackDirection.z * strength);
                    playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.5f, 0.7f);
                }
                if (actionTick == 30) volley(world, target, 3, 0);
                // Landing is only checked after tick 24, so the boss still on the ground right
                // after launch does not count as landed.
                if (!landed && actionTick > 24 && this.onGround()) {
                    landed = true; stopMotion();
                    BastionEffectEntity.spawn(world, this, "stomp", position(), Vec3.ZERO, 22);
                    Vec3 targetPos = target.position();
                    BlockPos ground = BlockPos.containing(targetPos);
                    // Walks down at most 8 blocks below the target to find solid footing; the
                    // terrain effect is placed 3 blocks under that spot, and only within 24 blocks
                    // of the boss.
                    for (int i = 0; i < 8 && !world.getBlockState(ground.below()).isSolid(); i++) ground = ground.below();
                    if (world.getBlockState(ground.below()).isSolid() && this.distanceToSqr(Vec3.atBottomCenterOf(ground)) < 24 * 24)
                        BastionEffectEntity.spawn(world, this, "terrain", Vec3.atBottomCenterOf(ground).add(0, -3, 0), Vec3.ZERO, 100);
                    playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.3f, 0.6f);
                    // Skips the clock ahead to 46, so the post-landing timing is the same however
                    // long the boss was in the air.
                    if (actionTick < 46) { actionTick = 46; syncClock(); }
                }
                if (actionTick >= BastionTimings.LEAP && this.onGround()) finish(55);
                // Ends the pose after 160 ticks even if the boss never touches the ground.
                if (actionTick > 160) finish(60);
            }
        }
    }

    private void spawnIllusion(ServerLevel world, LivingEntity target, int side) {
        BastionEntity clone = new BastionEntity(BastionRegistration.BASTION, world);
        // Rotates the attack direction by plus or minus PI/2.2 radians and places the clone 3.2
        // blocks out on that side.
        Vec3 offset = attackDirection.yRot((float) (side * Math.PI / 2.2)).scale(3.2);
        Vec3 pos = position().add(offset);
        clone.setPos(pos.x, pos.y, pos.z);
        clone.setIllusion(true); clone.bar.setVisible(false);
        clone.xpReward = 0; clone.setHealth(1); clone.awakened = true;
        // Starting in charge_loop gives clients the charge animation; the clone's movement comes
        // from the illusion branch of customServerAiStep.
        clone.pose("charge_loop");
        Vec3 d = target.position().subtract(pos); d = new Vec3(d.x, 0, d.z).normalize();
        // Each clone aims from its own position at the target, falling back to the boss's
        // direction when the flattened vector is near zero.
        clone.attackDirection = d.lengthSqr() < 0.1 ? attackDirection : d; clone.faceAttack();
        world.addFreshEntity(clone);
        world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.x, pos.y + 0.8, pos.z, 16, 0.4, 0.4, 0.4, 0.05);
        playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.4f, 1f);
    }

    private void volley(ServerLevel world, LivingEntity target, int count, double yaw) {
        Vec3 origin = position().add(attackDirection.scale(2.3799999594688415)).add(0, 2.799999952316284, 0);
        Vec3 aim = target.getBoundingBox().getCenter().subtract(origin).normalize();
        for (int i = 0; i < count; i++) {
            // Spikes fan out evenly around the aim line, 0.16 radians apart: five spikes get
            // offsets of -0.32, -0.16, 0, 0.16 and 0.32, plus the extra yaw.
            Vec3 spread = aim.yRot((float) ((i - (count - 1) / 2.0) * 0.16 + yaw));
            BastionEffectEntity.spawn(world, this, "spike", origin, spread.scale(0.65), 50);
        }
        playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f, 0.55f);
    }

    private void damageCone(ServerLevel world, double range, double minDot, float damage, double force) {
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range, 2, range), BastionEntity::combatVictim)) {
            Vec3 offset = victim.position().subtract(position());
            // The box query is only a coarse filter; this distance check makes the reach
            // spherical.
            if (offset.lengthSqr() > range * range) continue;
            Vec3 horizontal = new Vec3(offset.x, 0, offset.z).normalize();
            // Only the horizontal bearing is compared with attackDirection, so height differences
            // do not narrow the cone.
            if (horizontal.dot(attackDirection) >= minDot && hasLineOfSight(victim)) hit(world, victim, damage, force);
        }
    }

    public void hit(ServerLevel world, LivingEntity victim, float damage, double force) {
        // Every damage path for the boss's own strikes passes these checks, including a
        // line-of-sight test.
        if (!combatVictim(victim) || !BossTesting.canDamage(victim) || this.isAbsorbing() || !hasLineOfSight(victim)) return;
        
        int netheriteCount = NetheriteAdaptation.countNetherite(victim);
        damage *= NetheriteAdaptation.damageMultiplier(netheriteCount);
        
        // Shield breaking applies only to the heavy poses: stomp, leap and charge_loop.
        if (poseName().equals("stomp") || poseName().equals("leap") || poseName().equals("charge_loop")) {
            NetheriteAdaptation.checkAndBreakShield(victim);
        }
        
        if (victim.hurtServer(world, damageSources().mobAttack(this), damage)) {
            if (netheriteCount > 0) {
                float piercing = NetheriteAdaptation.armorPiercingBonus(netheriteCount);
                // The first hurt has just started the victim's invulnerability window; clearing it
                // lets the magic bonus hit register instead of being absorbed.
                victim.invulnerableTime = 0;
                victim.hurtServer(world, world.damageSources().magic(), piercing);
                world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, victim.getX(), victim.getY() + 1.0, victim.getZ(), 8, 0.3, 0.3, 0.3, 0.05);
            }
            Vec3 outward = victim.position().subtract(position()).normalize();
            // Pushes the victim away from the boss with a lift of 0.2 + 0.12 × force, so force 0.9
            // lifts by about 0.31.
            victim.push(outward.x * force, 0.2 + force * 0.12, outward.z * force);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // With bosses disabled, the boss takes no damage at all.
        if (!ConfigManager.get().encounters.bossesEnabled) return false;
        if (this.isIllusion()) {
            world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.8, getZ(), 16, 0.4, 0.4, 0.4, 0.08);
            playSound(SoundEvents.AMETHYST_BLOCK_HIT, 1.2f, 1.4f);
            // Any hit destroys an illusion at once and reports success.
            discard(); return true;
        }
        boolean hit = super.hurtServer(world, source, amount);
        // Damage taken during the death pose does not retarget or wake the boss.
        if (!hit || this.isAbsorbing()) return hit;
        // Only living, valid attackers count toward a dodge, become the target, wake a sleeping
        // boss, or start a flinch if the boss is idle and not already flinching.
        if (source.getEntity() instanceof LivingEntity victim && combatVictim(victim)) {
            hitsSinceDodge++;
            setTarget(victim);
            if (!awakened) { awakened = true; pose("awaken"); }
            else if (poseName().equals("idle") && this.entityData.get(FLINCH) == 0) this.entityData.set(FLINCH, FLINCH_TICKS);
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        if (this.isIllusion()) { discard(); return; }
        // Guards against a second death call starting the death pose again.
        if (this.isAbsorbing()) return;
        
        this.deathSource = source;
        pose("death"); stopMotion(); bar.setProgress(0);
        super.die(source);
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel world, DamageSource source) {}

    @Override
    protected void tickDeath() {
        // With bosses disabled, the death countdown freezes and the bar is cleared.
        if (!ConfigManager.get().encounters.bossesEnabled) {
            bar.removeAllPlayers();
            return;
        }
        // deathTime drives the pose clock, so the death animation stays in step with the timed
        // events below.
        this.deathTime++; this.actionTick = this.deathTime; this.syncClock();
        stopMotion(); bar.setProgress(0);
        if (!(level() instanceof ServerLevel world)) return;
        // On the first death tick, every effect entity the boss owns is removed.
        if (deathTime == 1) BastionEffectEntity.clearOwned(world, this);
        if (deathTime == 17 || deathTime == 36 || deathTime == 56)
            BastionEffectEntity.spawn(world, this, "soul", corePosition(), Vec3.ZERO, 18);
        if (deathTime >= BastionTimings.DEATH) {
            // deathTime and this flag are both saved, so a reload mid-death resumes the countdown
            // and never drops loot twice.
            if (!lootReleased) {
                lootReleased = true;
                DamageSource source = deathSource == null ? damageSources().generic() : deathSource;
                super.dropAllDeathLoot(world, source);
                PurifyingShockwave.cleanse(world, blockPosition(), 18);
            }
            bar.removeAllPlayers();
            remove(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Point ahead of and above the body, where the death "soul" effects appear.
     */
    public Vec3 corePosition() {
        return position().add(attackDirection.scale(1.5399999737739565)).add(0, 2.65999995470047, 0);
    }

    /**
     * Public pause: it clears the boss's effects, returns it to idle with a 75-tick cooldown, and
     * heals 12% of max health, which is 43.2 at the base 360.
     */
    public void grantElementalRevivalPause(ServerLevel world) {
        BastionEffectEntity.clearOwned(world, this);
        pose("idle"); cooldown = 75; heal(getMaxHealth() * 0.12f);
    }

    @Override protected int getBaseExperienceReward(ServerLevel world) { return 80; }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Illusions never join the boss bar.
        if (!this.isIllusion()) bar.addPlayer(player);
    }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bar.removePlayer(player); }
    /**
     * Clears the bar before removal, so no player is left with a stale bar.
     */
    @Override public void remove(Entity.RemovalReason reason) { bar.removeAllPlayers(); super.remove(reason); }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("BastionAwakened", awakened);
        out.putBoolean("BastionLootReleased", lootReleased);
        out.putInt("BastionDeathTicks", this.deathTime);
        out.putBoolean("BastionIllusion", this.isIllusion());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        awakened = in.getBooleanOr("BastionAwakened", false);
        lootReleased = in.getBooleanOr("BastionLootReleased", false);
        // Clamped, so a corrupt or large saved value cannot push the death countdown past its end.
        this.deathTime = Mth.clamp(in.getIntOr("BastionDeathTicks", 0), 0, BastionTimings.DEATH);
        setIllusion(in.getBooleanOr("BastionIllusion", false));
        if (this.isIllusion()) { bar.setVisible(false); xpReward = 0; }
        // No attack in progress is saved: a loaded boss restarts in death, idle or sleep with a
        // 40-tick cooldown.
        pose(getHealth() <= 0 ? "death" : (awakened ? "idle" : "sleep")); cooldown = 40;
        this.entityData.set(FLINCH, 0);
        bar.setVisible(getHealth() > 0 && !this.isIllusion());
    }

    /**
     * Static cache shared by all instances, mapping each final clip id to its RawAnimation, built
     * once per id.
     */
    private static final Map<String, RawAnimation> CLIPS = new HashMap<>();
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<BastionEntity>("body", 3, test -> {
            String pose = test.getDataOrDefault(ANIMATION, "sleep");
            // Renames server poses to clip ids: idle while moving becomes walk, sleep and
            // jade_mirage become dormant, and dodge becomes run.
            if (pose.equals("idle") && test.isMoving()) pose = "walk";
            if (pose.equals("sleep") || pose.equals("jade_mirage")) pose = "dormant";
            if (pose.equals("dodge")) pose = "run";
            RawAnimation clip = CLIPS.computeIfAbsent(pose, id -> {
                String name = "animation.primordial_bastion." + id;
                // Idle, walk, charge_loop and dormant loop; every other clip plays once and holds
                // its last frame.
                return Set.of("idle", "walk", "charge_loop", "dormant").contains(id)
                    ? RawAnimation.begin().thenLoop(name) : RawAnimation.begin().thenPlayAndHold(name);
            });
            // The death clip starts with no blend; all others blend over 3 ticks.
            test.controller().setTransitionTicks(pose.equals("death") ? 0 : 3);
            return test.setAndContinue(clip);
        }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
