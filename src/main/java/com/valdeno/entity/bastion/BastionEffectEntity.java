/*
 * Short-lived attack entity spawned by a bastion, whose synced kind selects its server-side tick
 * behavior. A spike flies along its velocity and strikes the first victim or block, and a stomp is
 * an expanding ground ring. Terrain is a rising solid platform that carries what stands on it and
 * later fires spikes. tick discards the effect when bosses are disabled, when its lifetime runs
 * out, or when its owner is gone unless it is a soul. Saved copies expire right after loading.
 */
package com.valdeno.entity.bastion;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-driven attack volume owned by a bastion. */
public final class BastionEffectEntity extends Entity implements GeoEntity {
    /**
     * Synced so clients can size and collide by kind; the default dash matches no tick handler.
     */
    private static final EntityDataAccessor<String> KIND =
            SynchedEntityData.defineId(BastionEffectEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.defineId(BastionEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(BastionEffectEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ids already damaged, so the stomp ring and the terrain hit each victim at most once.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    /**
     * Not saved, so a loaded effect has no owner.
     */
    private UUID ownerId;
    private int age;
    private double baseY;
    private Vec3 velocity = Vec3.ZERO;

    public BastionEffectEntity(EntityType<? extends BastionEffectEntity> type, Level world) {
        super(type, world);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(KIND, "dash");
        b.define(AGE, 0);
        b.define(LIFE, 8);
    }

    public String kind() {
        return entityData.get(KIND);
    }

    public int age() {
        return entityData.get(AGE);
    }

    public int lifetime() {
        return entityData.get(LIFE);
    }

    /**
     * A null boss leaves no owner, so tick discards every kind but soul on its first tick. Spikes
     * face their motion: for (0.55, 0.03, 0) the yaw is 0 minus 90, giving -90, and the pitch is
     * about -3.1 degrees.
     */
    public static BastionEffectEntity spawn(ServerLevel world, BastionEntity boss, String kind, Vec3 pos, Vec3 motion, int life) {
        BastionEffectEntity fx = new BastionEffectEntity(BastionRegistration.EFFECT, world);
        fx.entityData.set(KIND, kind);
        fx.entityData.set(LIFE, life);
        fx.ownerId = boss == null ? null : boss.getUUID();
        fx.velocity = motion;
        fx.setDeltaMovement(motion);
        fx.setPos(pos);
        fx.baseY = pos.y;
        if (boss != null) fx.setYRot(boss.getYRot());
        if (kind.equals("spike")) {
            fx.setYRot((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90f);
            fx.setXRot((float) (-Mth.atan2(motion.y, motion.horizontalDistance()) * 180.0 / Math.PI));
        }
        fx.refreshDimensions();
        world.addFreshEntity(fx);
        return fx;
    }

    /**
     * Only finds effects within 64 blocks of the boss's box; effects farther away are left alone.
     */
    public static void clearOwned(ServerLevel world, BastionEntity boss) {
        for (BastionEffectEntity fx : world.getEntitiesOfClass(BastionEffectEntity.class,
                boss.getBoundingBox().inflate(64.0), e -> boss.getUUID().equals(e.ownerId))) {
            fx.discard();
        }
    }

    private BastionEntity owner(ServerLevel world) {
        return ownerId == null ? null : world.getEntity(ownerId) instanceof BastionEntity boss ? boss : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world)) return;
        if (!ConfigManager.get().encounters.bossesEnabled) {
            discard();
            return;
        }
        // With lifetime 8 the effect acts at ages 1 to 7 and is discarded when age reaches 8.
        if (++age >= lifetime()) {
            discard();
            return;
        }
        entityData.set(AGE, age);
        BastionEntity boss = owner(world);
        // A soul outlives its owner but matches no case, so it only waits out its lifetime; the
        // other kinds reach their handlers only with a live boss, which serves as the damage
        // source.
        if (kind().equals("soul") || (boss != null && boss.isAlive())) {
            switch (kind()) {
                case "spike" -> tickSpike(world, boss);
                case "terrain" -> tickTerrain(world, boss);
                case "stomp" -> tickWave(world, boss);
                default -> {
                }
            }
        } else discard();
    }

    /**
     * Clips this tick's step against block colliders and picks the victim whose slightly inflated
     * box the step enters nearest the start; a victim already overlapping the start counts as
     * distance 0. A hit deals 7 damage, pushes only if the damage landed, leaves a six-tick roar
     * at the step's end and removes the spike. Otherwise the spike advances, and it ends with a
     * roar if it struck a block.
     */
    private void tickSpike(ServerLevel world, BastionEntity boss) {
        Vec3 start = position();
        Vec3 end = start.add(velocity);
        var block = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox()
                .expandTowards(velocity).inflate(0.5), BastionEntity::combatVictim)) {
            var contact = victim.getBoundingBox().inflate(0.25).clip(start, stop);
            if (contact.isEmpty() && !victim.getBoundingBox().inflate(0.25).contains(start)) continue;
            double distance = contact.map(start::distanceToSqr).orElse(0.0);
            if (distance < best) {
                best = distance;
                nearest = victim;
            }
        }
        if (nearest != null) {
            if (nearest.hurtServer(world, damageSources().mobAttack(boss), 7)) {
                nearest.push(velocity.x * 0.2, 0.12, velocity.z * 0.2);
            }
            spawn(world, boss, "roar", stop, Vec3.ZERO, 6);
            discard();
        } else {
            setPos(stop);
            if (block.getType() != HitResult.Type.MISS) {
                spawn(world, boss, "roar", stop, Vec3.ZERO, 6);
                discard();
            }
        }
    }

    /**
     * The radius grows 0.36 per tick from 0.5, so at age 10 it is 4.1. A victim is hit when its
     * horizontal distance is within 0.6 of the radius and its feet are no more than 0.68 above or
     * 1 below the effect.
     */
    private void tickWave(ServerLevel world, BastionEntity boss) {
        double radius = 0.5 + age * 0.36;
        AABB ring = getBoundingBox().inflate(radius + 1, 2, radius + 1);
        for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, ring, BastionEntity::combatVictim)) {
            double d = victim.position().subtract(position()).horizontalDistance();
            if (Math.abs(d - radius) > 0.6 || victim.getY() - getY() > 0.68
                    || victim.getY() < getY() - 1 || !hitIds.add(victim.getId())) continue;
            boss.hit(world, victim, 10f, 0.55);
        }
    }

    /**
     * Only while the platform rises does it lift victims whose feet lie between just under the old
     * top and a little above the new one. It places them 0.01 above the 3-block top and hurts each
     * once for 8. At age 28, reached only with a lifetime over 28, it fires eight spikes at
     * 45-degree steps.
     */
    private void tickTerrain(ServerLevel world, BastionEntity boss) {
        double lift = terrainLift(age, lifetime());
        double oldY = getY();
        setPos(getX(), baseY + lift, getZ());
        if (getY() > oldY) {
            AABB area = getBoundingBox().inflate(0.04, 0.6, 0.04);
            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, area, BastionEntity::combatVictim)) {
                if (victim.getY() < oldY + 2.7 || victim.getY() >= getY() + 3.25) continue;
                // Carry anything standing on top along with the rising terrain.
                victim.setPos(victim.getX(), getY() + 3.01, victim.getZ());
                if (hitIds.add(victim.getId())) boss.hit(world, victim, 8f, 0.15);
            }
        }
        if (age == 28) {
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4.0;
                Vec3 origin = position().add(0, 3.4, 0);
                spawn(world, boss, "spike", origin,
                        new Vec3(Math.cos(angle) * 0.55, 0.03, Math.sin(angle) * 0.55), 42);
            }
        }
    }

    /**
     * Scaled smoothstep reaching 3 blocks: a 16-tick rise, a plateau, then a 20-tick sink at the
     * end of life. At age 8, t = 0.5 gives 3 * 0.25 * 2 = 1.5. The rise branch is checked first,
     * so it wins when a short life makes the two phases overlap.
     */
    public static double terrainLift(int age, int life) {
        if (age < 16) {
            double t = age / 16.0;
            return 3.0 * t * t * (3.0 - 2.0 * t);
        }
        if (age > life - 20) {
            double t = (life - age) / 20.0;
            return 3.0 * t * t * (3.0 - 2.0 * t);
        }
        return 3.0;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return kind().equals("terrain") ? EntityDimensions.fixed(5f, 3f) : super.getDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Clients receive the kind after construction, so the box is resized when it arrives.
        if (data == KIND) refreshDimensions();
    }

    /**
     * Reads the synced age so client and server agree on when the platform stops being solid.
     */
    @Override
    public boolean canBeCollidedWith(Entity other) {
        // Only terrain is solid, and only until it starts sinking.
        return kind().equals("terrain") && age() < lifetime() - 20;
    }

    @Override
    public boolean canCollideWith(Entity other) {
        return kind().equals("terrain") && age() < lifetime() - 20 && !other.isSpectator();
    }

    /**
     * Crosshair picks ignore the effect, and hurtServer below rejects all damage.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float damage) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putString("Kind", kind());
        out.putInt("Age", age);
        out.putInt("Life", lifetime());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        entityData.set(KIND, in.getStringOr("Kind", "dash"));
        // Loaded effects expire on their next tick instead of resuming.
        entityData.set(LIFE, 1);
        // With lifetime 1, the next tick raises age to 2 and discards the effect.
        age = 1;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
