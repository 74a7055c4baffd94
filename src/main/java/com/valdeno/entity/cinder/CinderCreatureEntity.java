/*
 * Server-driven melee mob in two variants fixed at construction: a small one that lunges and a
 * guardian that alternates area slams with eruptions. customServerAiStep runs a state machine
 * keyed on the synced pose string. While an attack pose is set, it counts actionTick, applies the
 * hit on one fixed tick and then returns to idle with a cooldown. While idle, it leashes to a home
 * position, chases a valid target and starts an attack within reach, or wanders near home. Home is
 * saved with the entity, and any running attack is reset on load.
 */
package com.valdeno.entity.cinder;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.entity.tocon.RootGuardianEntity;
import com.valdeno.entity.tocon.ToconEntity;
import com.valdeno.entity.tocon.ToconRole;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class CinderCreatureEntity extends Monster implements GeoEntity {
    /**
     * Key the body controller reads to choose its clip. It falls back to "idle" when no value is
     * supplied.
     */
    public static final DataTicket<String> ANIMATION =
            DataTicket.create("valdeno:cinder_animation", String.class);
    /**
     * Synced pose that doubles as the attack state. "idle" allows moving and targeting. "lunge",
     * "slam" or "eruption" marks a running attack.
     */
    private static final EntityDataAccessor<String> POSE =
            SynchedEntityData.defineId(CinderCreatureEntity.class, EntityDataSerializers.STRING);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final boolean guardian;
    /**
     * actionTick counts ticks into the current attack, cooldown counts down until another attack
     * may start, and sequence counts guardian attacks so that every third one is an eruption.
     */
    private int actionTick, cooldown, sequence;
    /**
     * Target chosen when the attack began. It is cleared when the attack ends or the entity loads.
     */
    private LivingEntity contact;
    /**
     * Anchor for the leash and wandering. It is set on the first server tick if none was loaded.
     */
    private BlockPos home;

    public CinderCreatureEntity(EntityType<? extends Monster> type, Level level, boolean guardian) {
        super(type, level);
        this.guardian = guardian;
        this.xpReward = guardian ? 20 : 6;
    }

    public static AttributeSupplier.Builder attributes(boolean guardian) {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, guardian ? 100.0 : 32.0)
            .add(Attributes.ARMOR, guardian ? 10 : 4)
            .add(Attributes.ATTACK_DAMAGE, guardian ? 10.0 : 5.0)
            .add(Attributes.MOVEMENT_SPEED, guardian ? 0.19 : 0.24)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, guardian ? 0.8 : 0.25);
    }

    public boolean isGuardian() { return guardian; }
    /**
     * A dead entity reports "death" whatever the synced pose holds.
     */
    public String poseName() { return isAlive() ? entityData.get(POSE) : "death"; }
    public int attackTick() { return actionTick; }

    /** Cinder creatures never attack one another. */
    public static boolean isCorrupted(Entity entity) { return entity instanceof CinderCreatureEntity; }
    /**
     * Keeps vanilla targeting and melee from choosing another cinder creature.
     */
    @Override
    public boolean canAttack(LivingEntity target) { return !isCorrupted(target) && super.canAttack(target); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data); data.define(POSE, "idle");
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Only Tocons whose role is not CORRUPTED are targeted.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, ToconEntity.class, 80, true,
            false, (living, level) -> ((ToconEntity) living).role() != ToconRole.CORRUPTED));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, RootGuardianEntity.class, true));
    }
    /**
     * Target test used by every hit and by the chase: alive, not a cinder creature, not a Creative
     * or spectator player, and not a corrupted Tocon. Null gives false, so a cleared contact
     * simply fails.
     */
    private boolean enemy(LivingEntity entity) {
        return entity != null && entity.isAlive() && !isCorrupted(entity)
            && (!(entity instanceof Player p) || (!p.isCreative() && !p.isSpectator()))
            && !(entity instanceof ToconEntity t && t.role() == ToconRole.CORRUPTED);
    }

    /** Begins an attack on the target when idle and off cooldown. */
    public void startAttack(LivingEntity target) {
        // Rejects the call during any attack pose or while cooldown runs, so the per-tick call
        // from the idle branch cannot restart an attack.
        if (!enemy(target) || !poseName().equals("idle") || cooldown > 0) return;
        // sequence is incremented before mod 3, so the guardian's 1st and 2nd attacks slam and the
        // 3rd erupts (3 % 3 == 0), and the cycle repeats.
        contact = target; actionTick = 0; entityData.set(POSE, guardian ? (++sequence % 3 == 0 ? "eruption" : "slam") : "lunge");
        getNavigation().stop();
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level); if (!isAlive()) return;
        // home is fixed on the first server tick unless it was loaded from save.
        if (home == null) home = blockPosition(); if (cooldown > 0) cooldown--;
        if (!poseName().equals("idle")) {
            getNavigation().stop(); actionTick++;
            if (enemy(contact)) getLookControl().setLookAt(contact, 20f, 20f);
            // Lunge hop on tick 5, only while grounded: y is zeroed before normalizing, so the
            // push is horizontal at 0.35 plus 0.18 upward.
            if (!guardian && actionTick == 5 && onGround() && enemy(contact)) {
                Vec3 dir = contact.position().subtract(position()).multiply(1, 0, 1).normalize();
                setDeltaMovement(dir.scale(0.35).add(0, 0.18, 0));
            }
            // Impact tick: 20 for the guardian, 8 for the lunge.
            if (actionTick == (guardian ? 20 : 8)) {
                if (guardian) {
                    for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(4), this::enemy)) {
                        // The inflated box is square, and the ≤ 16 squared-distance check trims it
                        // to a 4-block radius.
                        if (distanceToSqr(target) <= 16 && hasLineOfSight(target)) {
                            Vec3 away = target.position().subtract(position());
                            if (poseName().equals("eruption")) {
                                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100));
                                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60));
                            } else {
                                // A slam deals a fixed 10 damage no matter the ATTACK_DAMAGE
                                // attribute.
                                target.hurtServer(level, damageSources().mobAttack(this), 10f);
                                target.knockback(0.7, -away.x, -away.z, damageSources().mobAttack(this), 0f);
                            }
                        }
                    }
                    level.sendParticles(GuardianParticles.CINDER_ASH, getX(), getY() + .5,
                        getZ(), 20, 1.5, .2, 1.5, .08);
                } else if (enemy(contact) && distanceToSqr(contact) <= 6.25 && hasLineOfSight(contact)) {
                    contact.hurtServer(level, damageSources().mobAttack(this),
                        (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
                }
            }
            // Wisp particles on attack ticks 8, 16, 24 and so on.
            if (actionTick % 8 == 0) {
                level.sendParticles(GuardianParticles.CORRUPT_WISP, getX(), getY()+getBbHeight()*.7,
                    getZ(), 3, .3, .3, .3, .02);
            }
            // The attack ends at tick 44 for the guardian or 24 otherwise, followed by a 40 or 25
            // tick cooldown. The return skips the idle logic for this tick.
            if (actionTick >= (guardian ? 44 : 24)) { entityData.set(POSE, "idle"); contact = null; cooldown = guardian ? 40 : 25; }
            return;
        }

        LivingEntity target = getTarget();
        // Targets more than 32 blocks (1024 squared) from home are dropped.
        if (!enemy(target) || target.position().distanceToSqr(Vec3.atCenterOf(home)) > 1024) {
            setTarget(null); target = null;
        }
        // When the mob itself is over 32 blocks from home, it ignores any target and re-paths home
        // every 20 ticks.
        if (position().distanceToSqr(Vec3.atCenterOf(home)) > 1024) {
            if (tickCount % 20 == 0) getNavigation().moveTo(home.getX()+.5, home.getY(), home.getZ()+.5, 1.0);
        } else if (target != null) {
            getLookControl().setLookAt(target, 30f, 30f);
            // Reach is compared squared: 16 for the guardian, 6.25 otherwise.
            double reach = guardian ? 4.0 : 2.5;
            if (distanceToSqr(target) <= reach*reach && hasLineOfSight(target)) startAttack(target);
            else if (tickCount % 10 == 0) getNavigation().moveTo(target, 1.1);
        } else if (tickCount % 100 == 0) {
            // nextInt(13)-6 yields −6..6, so wandering picks a point up to 6 blocks from home on x
            // and z, once every 100 ticks.
            BlockPos wander = home.offset(random.nextInt(13)-6, 0, random.nextInt(13)-6);
            getNavigation().moveTo(wander.getX()+.5, wander.getY(), wander.getZ()+.5, .7);
        }
    }

    @Override protected void tickDeath() {
        getNavigation().stop(); setDeltaMovement(0,0,0);
        // Replaces vanilla death handling. The body is frozen and removed after 52 or 40 ticks.
        if (++deathTime >= (guardian ? 52 : 40)) remove(RemovalReason.KILLED);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // home is written only when set. On load, a missing Y stands for no home.
        if (home != null) {
            output.putInt("CinderHomeX", home.getX());
            output.putInt("CinderHomeY", home.getY());
            output.putInt("CinderHomeZ", home.getZ());
        }
    }
    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        int x = input.getIntOr("CinderHomeX", 0), y = input.getIntOr("CinderHomeY", Integer.MIN_VALUE),
            z = input.getIntOr("CinderHomeZ", 0);
        // Y defaults to Integer.MIN_VALUE, so absent keys give a null home, which the next server
        // tick replaces with the current block.
        home = y == Integer.MIN_VALUE ? null : new BlockPos(x, y, z);
        // Any running attack is dropped on load, and a 20 tick cooldown applies before the next
        // one.
        contact = null; actionTick = 0; cooldown = 20; entityData.set(POSE, "idle");
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The body controller blends over 3 ticks and turns idle into walk while moving. Idle and
        // walk loop. Other clips play once under the variant's prefix.
        registrar.add(new AnimationController<>("body", 3, test -> {
            String name = test.getDataOrDefault(ANIMATION, "idle");
            if (name.equals("idle") && test.isMoving()) name = "walk";
            String animation = (guardian ? "animation.cinder_guardian." : "animation.cinder_tocon.") + name;
            return test.setAndContinue(name.equals("idle") || name.equals("walk")
                ? RawAnimation.begin().thenLoop(animation) : RawAnimation.begin().thenPlay(animation));
        }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
