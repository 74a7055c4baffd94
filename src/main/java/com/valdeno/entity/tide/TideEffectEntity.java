/*
 * A short-lived effect entity without gravity, spawned by a TideEntity boss; its behaviour is
 * chosen by a synced kind string. spawn sets the kind, lifetime and owner. Each server tick ages
 * the effect and discards it when its lifetime ends, bosses are disabled, or the owner can't be
 * found. It then dispatches on kind. Bubble shots home toward the boss's target and trap the first
 * player they strike in a rideable bubble. Whirlpools pull in and damage victims, fields vanish
 * once far from the boss, and soul drops drift to the boss core. A weak map gives each captured
 * player 140 ticks in which they can't be captured again.
 */
package com.valdeno.entity.tide;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BossTesting;
import com.valdeno.entity.combat.CombatImpulse;
import com.valdeno.entity.combat.ContactCooldown;
import com.valdeno.entity.combat.EncounterTerrain;
import com.valdeno.entity.combat.HazardRules;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TideEffectEntity extends Entity implements GeoEntity {
    private static final EntityDataAccessor<String> KIND = SynchedEntityData.defineId(TideEffectEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(TideEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.defineId(TideEffectEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the game time until which each player can't be captured. The keys are weak, so entries
     * for players no longer referenced can be collected.
     */
    private static final Map<Player, Long> CAPTURE_IMMUNITY = new WeakHashMap<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * age is the server-side counter and AGE mirrors it to clients. velocity is the per-tick step
     * used by shots, kept apart from delta movement.
     */
    private final ContactCooldown contacts = new ContactCooldown(); private UUID ownerId; private int age; private Vec3 velocity = Vec3.ZERO;

    public TideEffectEntity(EntityType<? extends TideEffectEntity> type, Level world) { super(type, world); setNoGravity(true); }
    /**
     * The wake_drop kind and 14-tick life are the defaults for effects built without spawn.
     */
    protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(KIND, "wake_drop"); b.define(AGE, 0); b.define(LIFE, 14); }
    public String kind() { return entityData.get(KIND); }
    public int age() { return entityData.get(AGE); }
    public int lifetime() { return entityData.get(LIFE); }

    public static TideEffectEntity spawn(ServerLevel world, TideEntity boss, String kind, Vec3 pos, Vec3 motion, int life) {
        TideEffectEntity fx = new TideEffectEntity(TideRegistration.EFFECT, world);
        // KIND is set before refreshDimensions, so the entity has its kind's size when it is added
        // to the world.
        fx.entityData.set(KIND, kind); fx.entityData.set(LIFE, life); fx.ownerId = boss.getUUID(); fx.velocity = motion; fx.setDeltaMovement(motion); fx.setPos(pos); fx.setYRot(boss.getYRot()); fx.refreshDimensions(); world.addFreshEntity(fx); return fx;
    }
    public static void clearOwned(ServerLevel world, TideEntity boss) {
        // Only effects within 80 blocks of the boss box are removed here.
        for (TideEffectEntity fx : world.getEntitiesOfClass(TideEffectEntity.class, boss.getBoundingBox().inflate(80), e -> boss.getUUID().equals(e.ownerId))) fx.discard();
    }
    private TideEntity owner(ServerLevel world) { return ownerId == null ? null : world.getEntity(ownerId) instanceof TideEntity boss ? boss : null; }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world)) return;
        if (!ConfigManager.get().encounters.bossesEnabled) { discard(); return; }
        // With a life of 14, age reaches 14 on the fourteenth tick and the effect is discarded
        // before acting, so it acts 13 times.
        if (++age >= lifetime()) { discard(); return; }
        entityData.set(AGE, age);
        TideEntity boss = owner(world);
        // Soul drops keep flying to a dead boss. Every other kind vanishes once the boss dies or
        // can't be looked up.
        if (boss == null || (!kind().equals("soul_drop") && !boss.isAlive())) { discard(); return; }
        switch (kind()) {
            case "bubble_shot" -> projectile(world, boss);
            case "bubble_trap" -> tickTrap(world);
            case "whirlpool" -> whirlpool(world, boss);
            case "field" -> { if (boss.distanceToSqr(this) > 24.0D * 24.0D) discard(); }
            // Each tick moves 18% of the remaining gap. From 10 blocks away the first step is 1.8,
            // leaving 8.2, so the drop slows as it closes in.
            case "soul_drop" -> { Vec3 goal = boss.corePosition(); setPos(position().add(goal.subtract(position()).scale(.18D))); }
            default -> {}
        }
    }

    private void projectile(ServerLevel world, TideEntity boss) {
        if (boss != null && kind().equals("bubble_shot")) {
            LivingEntity target = boss.getTarget();
            if (target != null && target.isAlive()) {
                Vec3 toTarget = target.getBoundingBox().getCenter().subtract(position()).normalize();
                // Adds a small turn toward the target centre, then rescales to the old speed, so
                // the shot curves gradually without speeding up.
                velocity = velocity.add(toTarget.scale(.04D)).normalize().scale(velocity.length());
            }
        }
        Vec3 start = position(), end = start.add(velocity); if (world.getRandom().nextBoolean() && kind().equals("bubble_shot")) world.sendParticles(ParticleTypes.BUBBLE, start.x, start.y, start.z, 2, .1, .1, .1, .01);
        // The step is cut off at the first block collider; fluids are ignored.
        HitResult block = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)); Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        LivingEntity nearest = null; double best = Double.MAX_VALUE;
        // The box spans the whole step plus 0.35. Each candidate's slightly inflated box is
        // ray-tested from start to stop, and the closest contact wins. A victim whose box already
        // holds the start point counts at distance 0.
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(velocity).inflate(.35), TideEntity::combatVictim)) {
            if (kind().equals("bubble_shot") && (!(victim instanceof Player p) || p.isPassenger() || CAPTURE_IMMUNITY.getOrDefault(p, 0L) > world.getGameTime())) continue;
            Optional<Vec3> contact = victim.getBoundingBox().inflate(.2).clip(start, stop); if (contact.isEmpty() && !victim.getBoundingBox().inflate(.2).contains(start)) continue;
            double d = contact.map(start::distanceToSqr).orElse(0.0D); if (d < best) { best = d; nearest = victim; }
        }
        // projectile is only dispatched for bubble_shot, and the filter above admits only players,
        // so the cast holds. The shot is discarded even if capture returns null.
        if (nearest != null) { capture(world, boss, (Player) nearest); spawn(world, boss, "wake_drop", stop, Vec3.ZERO, 8); discard(); }
        else { setPos(stop); if (block.getType() != HitResult.Type.MISS) discard(); }
    }

    /**
     * Returns the new trap, or null when the player fails the checks or won't mount. Immunity is
     * recorded only after a successful mount.
     */
    public static TideEffectEntity capture(ServerLevel world, TideEntity boss, Player player) {
        if (!TideEntity.combatVictim(player) || !BossTesting.canDamage(player) || player.isPassenger() || CAPTURE_IMMUNITY.getOrDefault(player, 0L) > world.getGameTime()) return null;
        TideEffectEntity bubble = spawn(world, boss, "bubble_trap", player.position(), Vec3.ZERO, 70);
        // The mount is forced. If it is still refused, the empty trap is discarded at once.
        if (!player.startRiding(bubble, true, true)) { bubble.discard(); return null; }
        CAPTURE_IMMUNITY.put(player, world.getGameTime() + 140L);
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.sendSystemMessage(Component.translatable("message.valdeno.bubble_escape"), true);
        return bubble;
    }
    private void tickTrap(ServerLevel world) {
        if (getPassengers().isEmpty()) { popBubble(world); discard(); return; }
        // Sneaking, or a rider that is no longer a valid player victim, pops the bubble.
        Entity rider = getPassengers().getFirst(); if (!(rider instanceof Player player) || !TideEntity.combatVictim(player) || player.isShiftKeyDown()) { popBubble(world); discard(); return; }
        // For the first 35 ticks the bubble rises 0.11 per tick, about 3.85 blocks in all. After
        // that it bobs with a sine wave of amplitude 0.02.
        double lift = age < 35 ? .11D : Math.sin(age * .25D) * .02D;
        Vec3 delta = new Vec3(0, lift, 0);
        // The player's box is tested rather than the bubble's, so the lift never pushes the rider
        // into blocks.
        if (world.noCollision(player, player.getBoundingBox().move(delta))) setPos(position().add(delta));
        // Resetting fall distance every tick means the height gained doesn't turn into fall damage
        // on release.
        player.resetFallDistance();
        if (age % 2 == 0) {
            world.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 1, getZ(), 6, .6, .8, .6, .02);
            world.sendParticles(ParticleTypes.NAUTILUS, getX(), getY() + 1, getZ(), 2, .5, .5, .5, 0);
        }
        if (age % 14 == 0) world.playSound(null, getX(), getY(), getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.HOSTILE, 1.2F, 1.1F);
        // With a life of 70 the pop effects play at age 69. The next tick discards the trap, and
        // remove ejects the rider.
        if (age >= lifetime() - 1) popBubble(world);
    }
    private void popBubble(ServerLevel world) {
        world.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 1, getZ(), 24, .5, .5, .5, .15);
        world.sendParticles(ParticleTypes.BUBBLE_POP, getX(), getY() + 1, getZ(), 14, .4, .4, .4, .05);
        world.playSound(null, getX(), getY(), getZ(), SoundEvents.BUBBLE_POP, SoundSource.HOSTILE, 1.6F, .85F);
    }
    @Override protected void positionRider(Entity rider, Entity.MoveFunction move) { if (hasPassenger(rider)) move.accept(rider, getX(), getY(), getZ()); }
    /**
     * Only a trap takes a rider, and only one; this is what makes startRiding in capture fail for
     * an occupied bubble.
     */
    @Override protected boolean canAddPassenger(Entity passenger) { return kind().equals("bubble_trap") && getPassengers().isEmpty(); }
    @Override public Vec3 getPassengerRidingPosition(Entity passenger) { return position(); }
    @Override public boolean dismountsUnderwater() { return false; }
    @Override protected void removePassenger(Entity rider) { super.removePassenger(rider); rider.resetFallDistance(); }
    /**
     * Ejecting first frees the rider whatever the cause of removal.
     */
    @Override public void remove(RemovalReason reason) { ejectPassengers(); super.remove(reason); }
    @Override public boolean isPickable() { return kind().equals("bubble_trap"); }
    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Any positive damage pops and discards a trap, releasing its rider.
        if (!kind().equals("bubble_trap") || amount <= 0.0F) return false; popBubble(world); discard(); return true; }
    private void whirlpool(ServerLevel world, TideEntity boss) {
        if (!HazardRules.whirlpoolActive(age)) return;
        double radius = HazardRules.whirlpoolRadius(age);
        // A coarse box query first; HazardRules.overlaps then does the exact shape test, and
        // EncounterTerrain checks that terrain doesn't block the hazard.
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 1.5D, radius), TideEntity::combatVictim)) {
            if (!BossTesting.canDamage(victim)) continue;
            AABB box = victim.getBoundingBox();
            if (!HazardRules.overlaps(getX(), getY(), getZ(), radius, 1.5D, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
                || !EncounterTerrain.hazardCanReach(world, this, position(), victim, 1.5D)) continue;
            Vec3 delta = position().subtract(victim.position());
            // The pull is horizontal only, 0.055 per tick toward the centre, so victims are not
            // lifted.
            Vec3 pull = new Vec3(delta.x, 0.0D, delta.z).normalize().scale(.055D);
            CombatImpulse.apply(victim, victim.getDeltaMovement().add(pull));
            // ContactCooldown limits damage per victim. The 12-tick cooldown is recorded only when
            // hitFrom reports a hit, so a refused hit can retry on the next tick.
            if (contacts.ready(victim.getId(), age) && boss.hitFrom(world, victim, 3.0F, .05D, position())) contacts.accepted(victim.getId(), age, 12);
        }
    }

    /**
     * Kinds not listed, such as bubble_shot, soul_drop and wake_drop, keep the registered size of
     * 0.55 by 0.8.
     */
    @Override public EntityDimensions getDimensions(Pose pose) { return switch (kind()) { case "field" -> EntityDimensions.fixed(36, 5); case "whirlpool" -> EntityDimensions.fixed(10, 3); case "bubble_trap" -> EntityDimensions.fixed(1.8F, 2.1F); case "tide_ring" -> EntityDimensions.fixed(14, 1); default -> super.getDimensions(pose); }; }
    /**
     * Clients learn KIND only after the entity is built, so the size is recomputed when it
     * arrives.
     */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> data) { super.onSyncedDataUpdated(data); if (data == KIND) refreshDimensions(); }
    /**
     * Only the kind is saved. Owner, age and velocity are not, which is why a loaded effect can't
     * keep running.
     */
    @Override protected void addAdditionalSaveData(ValueOutput out) { out.putString("Kind", kind()); }
    // Loaded effects expire on their next tick.
    @Override protected void readAdditionalSaveData(ValueInput in) { entityData.set(KIND, in.getStringOr("Kind", "wake_drop")); entityData.set(LIFE, 1); age = 1; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
