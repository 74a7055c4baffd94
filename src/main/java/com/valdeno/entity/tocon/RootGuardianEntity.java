/*
 * A persistent guardian mob that settles on a home position, defends the ground around it, heals
 * nearby non-corrupted tocons and patrols when idle. All behaviour runs in customServerAiStep as a
 * state machine keyed on the synced POSE string, where actionTick counts ticks inside the current
 * timed action and begin() starts a new one. Before anything else the home is claimed through
 * GroveGuardians, and the claim is released again in onRemoval. The home, emergence progress and
 * care cooldown are saved, while the animation controller picks its clips from the ANIMATION data
 * ticket.
 */
package com.valdeno.entity.tocon;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.entity.ecosystem.system.FoodAttraction;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class RootGuardianEntity extends PathfinderMob implements GeoEntity {
    /**
     * Synced to clients; the values written here are "idle", "emerge", "guard", "care",
     * "attack_sweep", "attack_right" and "attack_left".
     */
    private static final EntityDataAccessor<String> POSE = SynchedEntityData.defineId(RootGuardianEntity.class, EntityDataSerializers.STRING);
    public static final DataTicket<String> ANIMATION = DataTicket.create("valdeno:root_guardian_animation", String.class);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Shared by every instance and filled lazily by the animation controller, one RawAnimation per
     * clip name.
     */
    private static final Map<String, RawAnimation> CLIPS = new HashMap<>();

    private final FoodAttraction foodAttraction = new FoodAttraction("root_guardian_food");
    private BlockPos home;
    /**
     * awaitingGroveHome means a home must still be found by bindGeneratedHome; homeReserved turns
     * true only once GroveGuardians accepts the claim for the current home.
     */
    private boolean awaitingGroveHome, homeReserved;
    private int actionTick;
    private int attackCooldown;
    private int careCooldown;
    /**
     * While above zero, the aggressor counts as a threat even if it is not an Enemy; alert sets it
     * to 240 ticks.
     */
    private int aggressionTicks;
    private int patrolCooldown;
    private int pathFailures;
    private Vec3 lastPatrolPosition;
    private int stuckTicks;
    private UUID aggressor;
    /**
     * The swing target during an attack or the patient during care; it is cleared when either
     * action ends.
     */
    private LivingEntity contact;
    private boolean right;

    public RootGuardianEntity(EntityType<? extends RootGuardianEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this stops the guardian from
        // despawning.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ARMOR, 8.0).add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 24.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    /**
     * Swimming is the only goal; targeting, combat, care and patrol are all driven by
     * customServerAiStep.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(POSE, "idle"); }
    public String poseName() { return isAlive() ? entityData.get(POSE) : "death"; }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The last argument is true only while the guardian has no target and is below max health.
        return foodAttraction.feed(this, player, hand, getTarget() == null && getHealth() < getMaxHealth());
    }

    public BlockPos home() { return home; }
    public int actionTick() { return actionTick; }
    private void begin(String pose) { entityData.set(POSE, pose); actionTick = 0; getNavigation().stop(); }
    /**
     * Clearing homeReserved makes the next AI step claim the new home, and then a 100-tick
     * emergence starts.
     */
    public void beginSummoning(BlockPos fire) { home = fire.immutable(); homeReserved = false; begin("emerge"); }

    /**
     * Ignores null, non-corrupted tocons, other guardians and creative or spectator players.
     * Otherwise it remembers the attacker for 240 ticks and targets it if it is a threat within 32
     * blocks (1024 = 32²). It then passes the attacker to every live GUARD tocon within 20 blocks.
     */
    public void alert(LivingEntity attacker) {
        if (attacker == null || attacker instanceof ToconEntity t && t.role() != ToconRole.CORRUPTED || attacker instanceof RootGuardianEntity
                || attacker instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        aggressor = attacker.getUUID(); aggressionTicks = 240;
        if (threat(attacker) && distanceToSqr(attacker) <= 1024) setTarget(attacker);
        // Rally nearby tocon guards against the same attacker
        if (level() instanceof ServerLevel serverWorld)
            for (ToconEntity guard : serverWorld.getEntitiesOfClass(ToconEntity.class, getBoundingBox().inflate(20),
                    e -> e.isAlive() && !e.isNoAi() && e.role() == ToconRole.GUARD)) guard.alertGuard(attacker);
    }

    /**
     * Creepers, other guardians, recovering or non-corrupted tocons and creative or spectator
     * players never count. Anything else must be an Enemy or the current aggressor, and when a
     * home exists it must stand within 40 blocks of it (1600 = 40²).
     */
    private boolean threat(LivingEntity e) {
        return e != this && e.isAlive() && !(e instanceof RootGuardianEntity)
                && (!(e instanceof ToconEntity t) || (t.role() == ToconRole.CORRUPTED && !t.isRecovering()))
                && !(e instanceof Creeper) && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                && (e instanceof Enemy || aggressionTicks > 0 && e.getUUID().equals(aggressor))
                && (home == null || e.position().distanceToSqr(Vec3.atCenterOf(home)) <= 1600);
    }

    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float damage) {
        // During emergence only damage that bypasses invulnerability gets through.
        if (poseName().equals("emerge") && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Guarding halves damage from attackers in front
        if (poseName().equals("guard") && source.getEntity() instanceof LivingEntity attacker
                && !source.is(DamageTypeTags.BYPASSES_ARMOR)
                && attacker.position().subtract(position()).normalize().dot(getLookAngle()) > 0.2) damage *= 0.5F;
        boolean hit = super.hurtServer(world, source, damage);
        // Only hits that actually landed trigger alert, so a blocked or cancelled hit never makes
        // the guardian hostile.
        if (hit && source.getEntity() instanceof LivingEntity e) alert(e); return hit;
    }

    @Override protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        if (!isAlive()) return;
        if (awaitingGroveHome && home == null) {
            // The brazier search runs once a second, and the guardian stays frozen until it
            // succeeds.
            if (tickCount % 20 == 0) bindGeneratedHome(world);
            if (home == null) { getNavigation().stop(); return; }
        }
        if (patrolCooldown > 0) patrolCooldown--;
        // Only one guardian may hold a given home; extras are removed
        if (home != null && !homeReserved) { if (!GroveGuardians.get(world).claim(home, getUUID())) { discard(); return; }
        homeReserved = true; }
        if (attackCooldown > 0) attackCooldown--; if (careCooldown > 0) careCooldown--; if (aggressionTicks > 0) aggressionTicks--;
        String pose = poseName();
        if (pose.equals("emerge")) {
            // Horizontal motion is zeroed but vertical motion is kept, so the guardian can still
            // fall while it emerges.
            getNavigation().stop(); setDeltaMovement(getDeltaMovement().multiply(0,1,0)); actionTick++;
            if (actionTick % 4 == 0) ritualParticles(world);
            // The early return keeps cooldowns ticking but blocks targeting and movement for the
            // whole 100-tick ritual.
            if (actionTick >= 100) begin("idle"); return;
        }
        if (pose.startsWith("attack_")) {
            actionTick++; boolean sweep = pose.equals("attack_sweep");
            // A sweep strikes at tick 16 and ends at 36. A single swing strikes at tick 12 and
            // ends at 28, and it only hits if the contact is still a visible threat closer than
            // √12 ≈ 3.46 blocks.
            if (sweep && actionTick == 16) sweep(world);
            if (!sweep && actionTick == 12 && contact != null && threat(contact) && distanceToSqr(contact) < 12
                    && hasLineOfSight(contact)) {
                // Knockback is applied only when the damage was accepted, but the splinter
                // particles play either way.
                if (contact.hurtServer(world, damageSources().mobAttack(this), 9)) contact.knockback(.5, getX()-contact.getX(), getZ()-contact.getZ(), damageSources().mobAttack(this), 9);
                world.sendParticles(GuardianParticles.OAK_SPLINTER, contact.getX(), contact.getY()+1, contact.getZ(), 10, .25,.3,.25,.08);
            }
            // After a swing, a 24-tick cooldown passes before the next attack can start.
            if (actionTick >= (sweep ? 36 : 28)) { contact = null; attackCooldown = 24; begin("idle"); } return;
        }
        if (pose.equals("care")) {
            // A valid threat interrupts care, and the shorter 80-tick cooldown lets care resume
            // sooner than the 260 ticks given after a full session.
            if (getTarget() != null && threat(getTarget())) { contact = null; careCooldown = 80; begin("idle"); return; }
            actionTick++;
            // Healing happens once, at tick 30: the chosen patient gains 6, other eligible tocons
            // within 7 blocks gain 3, and guards also get 240 ticks of Resistance.
            if (actionTick == 30) for (ToconEntity nearby : world.getEntitiesOfClass(ToconEntity.class,
                    getBoundingBox().inflate(7), e -> e.isAlive() && e.role() != ToconRole.CORRUPTED && e.safeForGathering())) {
                nearby.heal(nearby == contact ? 6 : 3); nearby.getLookControl().setLookAt(this, 25, 20);
                if (nearby.role() == ToconRole.GUARD) nearby.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 240, 0, false, false));
                world.sendParticles(GuardianParticles.LEAF_WISP, nearby.getX(), nearby.getY()+1, nearby.getZ(), 10,.35,.35,.35,.03);
            }
            if (actionTick >= 60) { contact = null; careCooldown = 260; begin("idle"); } return;
        }
        // Beyond 40 blocks from home the guardian drops its target and paths back once a second,
        // but only while the home chunk is loaded.
        if (home != null && position().distanceToSqr(Vec3.atCenterOf(home)) > 1600) {
            setTarget(null); if (tickCount % 20 == 0 && world.hasChunkAt(home)) getNavigation().moveTo(home.getX()+.5, home.getY(), home.getZ()+.5, 1); return; }
        LivingEntity target = getTarget();
        // A target is dropped once it stops being a threat or moves beyond 35 blocks (1225 = 35²).
        if (target != null && (!threat(target) || distanceToSqr(target) > 1225)) { setTarget(null); target = null; }
        // Every 15 ticks it picks the nearest visible threat within 20 blocks, and alert then
        // records it as the aggressor and rallies guards.
        if (target == null && tickCount % 15 == 0) { target = world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(20),
                e -> threat(e) && hasLineOfSight(e)).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null); if (target != null) alert(target); }
        if (target != null) {
            getLookControl().setLookAt(target, 30, 30);
            // Melee range is a squared distance under 10.5 (about 3.24 blocks). While on cooldown
            // it holds the guard pose, which halves frontal damage.
            if (distanceToSqr(target) < 10.5 && hasLineOfSight(target)) { getNavigation().stop(); if (attackCooldown == 0) {
                contact = target; right = !right;
                // Two or more visible threats close by trigger the sweep; otherwise the swings
                // alternate right and left.
                boolean surrounded = world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.5), e -> threat(e) && hasLineOfSight(e)).size() >= 2;
                begin(surrounded ? "attack_sweep" : right ? "attack_right" : "attack_left");
            } else entityData.set(POSE, "guard"); }
            else { entityData.set(POSE, "idle"); if (tickCount % 10 == 0) if (getNavigation().moveTo(target, 1.15)) pathFailures = 0; else if (++pathFailures >= 3) { setTarget(null); pathFailures = 0; patrolCooldown = 40; } }
            return;
        }
        entityData.set(POSE, "idle");
        // With a home set, the predicate only accepts candidates within 20 blocks of it (distSqr
        // 400); a true result skips care and patrol for this tick.
        if (foodAttraction.tick(world, this, true, .8, p -> home == null || p.blockPosition().distSqr(home) <= 400)) return;
        if (careCooldown == 0 && tickCount % 40 == 0) {
            // Every 40 ticks off cooldown it picks the visible tocon with the lowest health
            // fraction, using distance to break ties. For example, a tocon at 4/10 beats one at
            // 8/10 even if the second is closer.
            ToconEntity patient = world.getEntitiesOfClass(ToconEntity.class, getBoundingBox().inflate(7),
                    e -> e.isAlive() && e.role() != ToconRole.CORRUPTED && e.safeForGathering() && hasLineOfSight(e)).stream()
                    .min(Comparator.comparingDouble((ToconEntity e) -> e.getHealth()/e.getMaxHealth()).thenComparingDouble(this::distanceToSqr)).orElse(null);
            // A patient at full health still gets tended with a one-in-three chance.
            if (patient != null && (patient.getHealth() < patient.getMaxHealth() || random.nextInt(3) == 0)) { contact = patient; getLookControl().setLookAt(patient, 30, 30); begin("care"); return; }
        }
        // Without a loaded home, regeneration and patrolling are skipped entirely.
        if (home == null || !world.hasChunkAt(home)) return;
        if (tickCount % 200 == 0 && getHealth() < getMaxHealth()) heal(1);
        // Abandon a patrol path when barely moving for a while
        if (!getNavigation().isDone() && tickCount % 20 == 0) { Vec3 now = position();
            // The position is sampled every 20 ticks, and moving less than 0.2 blocks (0.04
            // squared) adds 20. Three still samples reach 60 and abandon the path.
            stuckTicks = lastPatrolPosition != null && now.distanceToSqr(lastPatrolPosition) < .04 ? stuckTicks+20 : 0;
            lastPatrolPosition = now; if (stuckTicks >= 60) { getNavigation().stop(); patrolCooldown = 20; stuckTicks = 0; } }
        // Beyond 24 blocks from home (576 = 24²) it walks straight back instead of patrolling.
        if (position().distanceToSqr(Vec3.atCenterOf(home)) > 576) { if (tickCount % 20 == 0) getNavigation().moveTo(home.getX()+.5, home.getY(), home.getZ()+.5, 1); return; }
        // A new patrol starts only when the previous path is finished and the cooldown has run
        // out, which then waits 80 to 159 ticks.
        if (patrolCooldown > 0 || !getNavigation().isDone()) return; patrolCooldown = 80 + random.nextInt(80);
        Vec3 destination = LandRandomPos.getPos(this, 10, 3);
        // The random spot must be in a loaded chunk, within 24 blocks of home and free of fluid.
        if (destination != null && world.hasChunkAt(BlockPos.containing(destination)) && destination.distanceToSqr(Vec3.atCenterOf(home)) <= 576
                && world.getFluidState(BlockPos.containing(destination)).isEmpty()) getNavigation().moveTo(destination.x, destination.y, destination.z, .75);
    }

    /**
     * Hits up to three of the nearest threats within √12 blocks that are not clearly behind it (a
     * dot above -0.15), dealing 7 damage with 0.7 knockback. It then heals every GUARD tocon
     * within 12 blocks by 3 and gives them 160 ticks of Resistance.
     */
    private void sweep(ServerLevel world) {
        Vec3 facing = getLookAngle().multiply(1,0,1).normalize();
        world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.5), e -> threat(e) && distanceToSqr(e) < 12 &&
                hasLineOfSight(e) && e.position().subtract(position()).multiply(1,0,1).normalize().dot(facing) > -.15)
                .stream().sorted(Comparator.comparingDouble(this::distanceToSqr)).limit(3).forEach(e -> {
            if (e.hurtServer(world, damageSources().mobAttack(this), 7)) e.knockback(.7, getX()-e.getX(), getZ()-e.getZ(), damageSources().mobAttack(this), 7);
        });
        for (ToconEntity ally : world.getEntitiesOfClass(ToconEntity.class, getBoundingBox().inflate(12),
                e -> e.isAlive() && e.role() == ToconRole.GUARD)) {
            ally.heal(3); ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160, 0, false, false));
            world.sendParticles(GuardianParticles.LEAF_WISP, ally.getX(), ally.getY()+1, ally.getZ(), 6,.3,.3,.3,.02);
        }
        world.sendParticles(GuardianParticles.OAK_SPLINTER, getX(), getY()+1, getZ(), 12,1.5,.2,1.5,.06);
    }

    @Override public void onRemoval(Entity.RemovalReason reason) {
        // Only destroying removals free the home claim, so chunk unloading keeps the reservation.
        if (reason.shouldDestroy() && home != null && level() instanceof ServerLevel world) GroveGuardians.get(world).release(home, getUUID());
        super.onRemoval(reason);
    }

    // Binds to the closest root brazier near the spawn position
    private void bindGeneratedHome(ServerLevel world) {
        // 37 is a squared distance, about 6.1 blocks, so only braziers in the scanned 13×3×13 box
        // that are also this close qualify; the closest one wins.
        BlockPos nearest = null; double distance = 37; BlockPos origin = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-6,-1,-6), origin.offset(6,1,6))) {
            double d = position().distanceToSqr(Vec3.atBottomCenterOf(pos));
            if (d < distance && world.hasChunkAt(pos) && world.getBlockState(pos).is(ValdenoBlocks.ROOT_BRAZIER)) { nearest = pos.immutable(); distance = d; }
        }
        if (nearest != null) { home = nearest; awaitingGroveHome = false; }
    }

    private void ritualParticles(ServerLevel world) {
        // progress goes from 0 to 1 over the ritual: the 8-point sigil ring of radius 1.6 turns 4
        // radians while the splinters and wisps rise to 3 blocks.
        double progress = actionTick / 100.0;
        for (int i = 0; i < 8; i++) { double a = i*Math.PI/4 + progress*4;
            world.sendParticles(GuardianParticles.ROOT_SIGIL, getX()+Math.cos(a)*1.6, getY()+.12+progress*0.3, getZ()+Math.sin(a)*1.6, 0,0,.015,0,1); }
        world.sendParticles(GuardianParticles.OAK_SPLINTER, getX(), getY()+progress*3, getZ(), 3,.65,.3,.65,.04);
        world.sendParticles(GuardianParticles.LEAF_WISP, getX(), getY()+progress*3, getZ(), 2,.7,.4,.7,.025);
    }

    /**
     * The body stays for 52 ticks so the death clip can play, and only the server removes it.
     */
    @Override protected void tickDeath() { deathTime++; if (deathTime >= 52 && !level().isClientSide()) remove(Entity.RemovalReason.KILLED); }
    @Override public boolean removeWhenFarAway(double d) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput v) {
        super.addAdditionalSaveData(v); v.putBoolean("GuardianGroveResident", awaitingGroveHome);
        if (home != null) { v.putInt("GuardianHomeX", home.getX()); v.putInt("GuardianHomeY", home.getY()); v.putInt("GuardianHomeZ", home.getZ()); }
        // -1 marks a guardian that is not emerging.
        v.putInt("GuardianEmergence", poseName().equals("emerge") ? actionTick : -1); v.putInt("GuardianCareCooldown", careCooldown);
    }

    @Override protected void readAdditionalSaveData(ValueInput v) {
        // The claim flag is reset so the loaded home is claimed again on the next AI step, and the
        // base attributes are forced back to their stock values.
        super.readAdditionalSaveData(v); homeReserved = false; home = null;
        awaitingGroveHome = v.getBooleanOr("GuardianGroveResident", false);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(120.0); getAttribute(Attributes.ARMOR).setBaseValue(8.0); getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(4.0);
        // The Y key with a MIN_VALUE default decides whether a home was saved at all.
        if (v.getIntOr("GuardianHomeY", Integer.MIN_VALUE) != Integer.MIN_VALUE) home = new BlockPos(v.getIntOr("GuardianHomeX", 0), v.getIntOr("GuardianHomeY", 64), v.getIntOr("GuardianHomeZ", 0));
        // A saved value of 40 resumes emergence at tick 40, while -1 or 100 and above loads as
        // idle with actionTick clamped into 0–100.
        int elapsed = v.getIntOr("GuardianEmergence", -1); begin(elapsed >= 0 && elapsed < 100 ? "emerge" : "idle"); actionTick = Math.clamp(elapsed,0,100);
        // A care cooldown saved as 260 loads capped at 240. The 24-tick attack cooldown stops an
        // instant swing after loading, and any past aggression is forgotten.
        careCooldown = Math.clamp(v.getIntOr("GuardianCareCooldown", 0), 0, 240); attackCooldown = 24; contact = null; aggressor = null; aggressionTicks = 0;
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar r) { r.add(new AnimationController<>("body", 3, test -> {
        // An idle pose while moving plays the walk clip instead.
        String n = test.getDataOrDefault(ANIMATION, "idle"); if (n.equals("idle") && test.isMoving()) n = "walk";
        test.controller().setTransitionTicks(n.equals("emerge") || n.equals("death") ? 0 : 3);
        // The idle, walk and guard clips loop, while every other clip plays once and holds its
        // last frame; all are named "animation.root_guardian." plus the pose.
        return test.setAndContinue(CLIPS.computeIfAbsent(n, key -> Set.of("idle", "walk", "guard").contains(key)
                ? RawAnimation.begin().thenLoop("animation.root_guardian." + key)
                : RawAnimation.begin().thenPlayAndHold("animation.root_guardian." + key)));
    })); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
