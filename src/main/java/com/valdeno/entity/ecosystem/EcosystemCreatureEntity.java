/*
 * Base class for server-driven ground creatures animated through GeckoLib. Each server AI step
 * counts down the pose, danger, path and sense timers, then calls the subclass's ecosystemTick
 * with a sense pulse that fires once per second, and then runs shared stall recovery. Danger
 * reaches onDanger from explosions heard within 12 blocks, from DANGER ecosystem signals, or from
 * subclass calls. It stores a source position that flee and canRoam consult. The pose string is
 * synced and saved, while danger and navigation state are cleared on load. The client animation
 * controller picks a clip from the ANIMATION data ticket.
 */
package com.valdeno.entity.ecosystem;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.entity.ecosystem.system.EcosystemSignals;
import com.valdeno.entity.ecosystem.system.FoodAttraction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class EcosystemCreatureEntity extends PathfinderMob implements GeoEntity {
    /**
     * Synced pose name. Any value other than "idle" blocks roaming and the look-around goal.
     */
    protected static final EntityDataAccessor<String> DATA_POSE =
            SynchedEntityData.defineId(EcosystemCreatureEntity.class, EntityDataSerializers.STRING);
    /**
     * Synced brightness, defaulting to 0.55 and kept within 0.05..1 by brightness().
     */
    private static final EntityDataAccessor<Float> LIGHT =
            SynchedEntityData.defineId(EcosystemCreatureEntity.class, EntityDataSerializers.FLOAT);
    public static final DataTicket<String> ANIMATION =
            DataTicket.create("valdeno:ecosystem_animation", String.class);
    public static final DataTicket<Boolean> LICHEN_READY =
            DataTicket.create("valdeno:lichen_ready", Boolean.class);
    public static final DataTicket<Float> BRIGHTNESS =
            DataTicket.create("valdeno:ecosystem_light", Float.class);

    /**
     * Static cache shared by every creature type. It is filled lazily by the controller, so each
     * animation name builds its RawAnimation once.
     */
    private static final Map<String, RawAnimation> ANIMATIONS = new HashMap<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * assetName() runs during field initialization, before any subclass fields are set, so
     * overrides must not read subclass state.
     */
    protected final FoodAttraction foodAttraction = new FoodAttraction(assetName() + "_food");
    protected int poseTicks;
    /**
     * Ticks of alarm left. canRoam stays false until this reaches zero.
     */
    protected int dangerTicks;
    /**
     * Ticks before walkTo may start another path.
     */
    protected int pathCooldown;
    protected int senseCooldown;
    /**
     * Last danger origin. It outlives dangerTicks, so flee can still use it, and it is cleared
     * only on load.
     */
    protected Vec3 danger;
    /**
     * Position at the previous one-second stall sample, or null when there is no path.
     */
    private Vec3 navigationSample;
    private int stalledTicks;
    /**
     * Listens for explosions within a 12-block radius and treats each one as 160 ticks (8 seconds)
     * of danger at the blast position. It ignores them when the creature has no AI or is dead.
     */
    private final DynamicGameEventListener<GameEventListener> events =
            new DynamicGameEventListener<>(new GameEventListener() {
                private final PositionSource position = new EntityPositionSource(EcosystemCreatureEntity.this, 0.5F);
                @Override public PositionSource getListenerSource() { return position; }
                @Override public int getListenerRadius() { return 12; }

                @Override
                public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context, Vec3 pos) {
                    if (event != GameEvent.EXPLODE || isNoAi() || !isAlive()
                            || distanceToSqr(pos) > 144.0D) return false;
                    onDanger(pos, 160);
                    return true;
                }
            });

    protected EcosystemCreatureEntity(EntityType<? extends EcosystemCreatureEntity> type, Level level) {
        super(type, level);
        // A random start of 0..19 spreads sense pulses of different creatures over separate ticks.
        senseCooldown = random.nextInt(20);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_POSE, "idle");
        builder.define(LIGHT, 0.55F);
    }

    public String getEcoPose() { return entityData.get(DATA_POSE); }
    public float getEcoBrightness() { return entityData.get(LIGHT); }

    /**
     * Writes the synced value only when the change exceeds 0.01. For example, moving from 0.55 to
     * 0.555 sends nothing.
     */
    protected void brightness(float value) {
        value = Mth.clamp(value, 0.05F, 1.0F);
        if (Math.abs(getEcoBrightness() - value) > 0.01F) entityData.set(LIGHT, value);
    }

    /**
     * poseTicks resets even when the pose is unchanged. Entering any non-idle pose cancels food
     * attraction and stops the current path.
     */
    protected void pose(String pose, int ticks) {
        if (!getEcoPose().equals(pose)) entityData.set(DATA_POSE, pose);
        poseTicks = ticks;
        if (!pose.equals("idle")) {
            foodAttraction.cancel(this);
            navigation.stop();
        }
    }

    protected boolean canRoam() { return getEcoPose().equals("idle") && dangerTicks == 0; }

    /**
     * Zeroes movement input and horizontal velocity but keeps the vertical velocity, so falling
     * continues.
     */
    protected void freeze() {
        navigation.stop();
        moveControl.setWait();
        setJumping(false);
        setZza(0.0F);
        setXxa(0.0F);
        setDeltaMovement(new Vec3(0.0D, getDeltaMovement().y, 0.0D));
    }

    /**
     * Starts a path to the target. Returns false while on cooldown, for a null
     * target, for an unloaded chunk or when no path was found.
     */
    protected boolean walkTo(Vec3 target, double speed) {
        // A found path blocks new paths for 60 ticks, and a failure retries after 20.
        if (pathCooldown > 0) return false;
        if (target == null || !level().hasChunkAt(BlockPos.containing(target))) {
            pathCooldown = 20;
            return false;
        }
        boolean path = navigation.moveTo(target.x, target.y, target.z, speed);
        pathCooldown = path ? 60 : 20;
        return path;
    }

    /**
     * Flees toward a random land spot up to 10 blocks horizontally and 3 vertically away from
     * danger. A null spot goes to walkTo, which sets a 20-tick cooldown.
     */
    protected void flee(double speed) {
        if (danger != null && pathCooldown == 0) {
            walkTo(LandRandomPos.getPosAway(this, 10, 3, danger), speed);
        }
    }

    /**
     * The current path is dropped only when the creature is newly alarmed or the source moved more
     * than 3 blocks. Clearing pathCooldown lets flee pick a route at once. Max keeps the longer
     * alarm: with 100 ticks left, a 40-tick signal leaves 100.
     */
    protected void onDanger(Vec3 source, int ticks) {
        foodAttraction.cancel(this);
        if (dangerTicks == 0 || danger == null || danger.distanceToSqr(source) > 9.0D) {
            navigation.stop();
            moveControl.setWait();
            pathCooldown = 0;
        }
        danger = source;
        dangerTicks = Math.max(dangerTicks, ticks);
    }

    public void receiveEcosystemSignal(EcosystemSignals.Signal signal) {
        if (!isAlive() || isNoAi() || signal.type() != EcosystemSignals.Type.DANGER) return;
        onDanger(signal.origin(), signal.duration());
    }

    /**
     * Nearest primed TNT, which needs no line of sight, or nearest visible monster. The box search
     * also takes corners beyond the radius, and the strict distance < radius² test filters them
     * out. Returns a position copy or null.
     */
    protected Vec3 nearbyThreat(ServerLevel level, double radius) {
        Entity best = null;
        double bestDistance = radius * radius;
        for (Entity candidate : level.getEntities(this, getBoundingBox().inflate(radius),
                e -> e.isAlive() && (e instanceof PrimedTnt || e instanceof Monster && hasLineOfSight(e)))) {
            double distance = distanceToSqr(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best == null ? null : best.position();
    }

    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Looking around is allowed only while idle, so it does not override a pose's head
        // movement.
        goalSelector.addGoal(8, new RandomLookAroundGoal(this) {
            @Override public boolean canUse() { return getEcoPose().equals("idle") && super.canUse(); }
            @Override public boolean canContinueToUse() {
                return getEcoPose().equals("idle") && super.canContinueToUse();
            }
        });
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Timers drop before ecosystemTick so the subclass sees this tick's values. For example,
        // senseCooldown 1 becomes 0, fires a pulse and reloads to 20.
        if (poseTicks > 0) poseTicks--;
        if (dangerTicks > 0) dangerTicks--;
        if (pathCooldown > 0) pathCooldown--;
        boolean sense = --senseCooldown <= 0;
        if (sense) senseCooldown = 20;
        ecosystemTick(level, sense);
        if (usesSharedNavigationRecovery()) recoverNavigation();
    }

    /** Subclasses return false to skip the shared stall recovery. */
    protected boolean usesSharedNavigationRecovery() { return true; }

    /** Stops the current path when the mob has barely moved over several one-second samples. */
    private void recoverNavigation() {
        // A finished or absent path resets the stall tracking.
        if (navigation.isDone()) {
            navigationSample = null;
            stalledTicks = 0;
            return;
        }
        if (tickCount % 20 != 0) return;
        Vec3 now = position();
        // Each 20-tick sample that moved less than 0.2 blocks (0.04 squared) adds 20. Any larger
        // move resets the count.
        stalledTicks = navigationSample != null && now.distanceToSqr(navigationSample) < 0.04D
                ? stalledTicks + 20
                : 0;
        navigationSample = now;
        // Three stalled samples in a row (60) freeze the mob and delay new paths for 20 ticks.
        if (stalledTicks >= 60) {
            freeze();
            pathCooldown = 20;
            stalledTicks = 0;
            navigationSample = null;
        }
    }

    protected abstract void ecosystemTick(ServerLevel level, boolean sensePulse);
    public abstract String assetName();

    public String animationName() { return getEcoPose(); }
    /**
     * These creatures never despawn for being far from players.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> updater) {
        // The explosion listener is registered only on the server side.
        if (level() instanceof ServerLevel level) updater.accept(events, level);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putString("EcoPose", getEcoPose());
        view.putInt("EcoPoseTicks", poseTicks);
        view.putInt("DangerTicks", dangerTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        String pose = view.getStringOr("EcoPose", "idle");
        // Unknown saved poses fall back to idle. Saved ticks are clamped to 0..1200, and restoring
        // a non-idle pose also stops navigation.
        if (!Set.of("idle", "hide", "emerge", "burrow_hide", "burrow_wait", "comprobar_peligro", "sniff",
                "graze", "observe", "rain_idle", "thunder_reaction", "stomp", "alert", "tail_warning", "play_dead",
                "rest", "hidden", "peek", "walk", "run", "warning", "charge", "stagger", "plate_shake", "shed", "lunge",
                "bite", "eat", "chew", "look", "hurt").contains(pose)) pose = "idle";
        pose(pose, Mth.clamp(view.getIntOr("EcoPoseTicks", 0), 0, 1200));
        // Danger and navigation state are transient and start clear after a load.
        danger = null;
        dangerTicks = 0;
        pathCooldown = 0;
        navigationSample = null;
        stalledTicks = 0;
    }

    /** Blend length in ticks when switching to the given animation. */
    protected int animationTransitionTicks(String name) { return 4; }

    /**
     * Clips are named "animation." + name. Resting poses hold their last frame, reactions play
     * once, and anything else, such as idle, walk or run, loops.
     */
    private static RawAnimation createAnimation(String name) {
        String clip = "animation." + name;
        return switch (name) {
            case "hide", "burrow_hide", "hidden", "graze", "death" -> RawAnimation.begin().thenPlayAndHold(clip);
            case "emerge", "comprobar_peligro", "observe", "thunder_reaction", "stomp", "alert", "tail_warning",
                    "play_dead", "peek", "warning", "charge", "stagger", "plate_shake", "shed",
                    "lunge", "bite", "eat", "sniff", "hurt" -> RawAnimation.begin().thenPlay(clip);
            default -> RawAnimation.begin().thenLoop(clip);
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("movement", 4, test -> {
            String name = test.getDataOrDefault(ANIMATION, "idle");
            // An idle pose while moving plays walk instead, so the feet keep up with movement.
            if ((name.equals("idle") || name.equals("rain_idle")) && test.isMoving()) name = "walk";
            // Blend length is set per clip before each switch. 4 ticks is used unless a subclass
            // overrides it.
            test.controller().setTransitionTicks(animationTransitionTicks(name));
            RawAnimation animation = ANIMATIONS.computeIfAbsent(name, EcosystemCreatureEntity::createAnimation);
            return test.setAndContinue(animation);
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
