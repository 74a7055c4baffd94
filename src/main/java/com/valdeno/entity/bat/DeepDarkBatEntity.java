/*
 * Simulates a flying cave mob that hangs beneath sturdy block undersides, wanders near a cruise
 * height above the floor, and reacts to vibrations, wardens and damage. Behavior is a server-side
 * state machine: customServerAiStep counts down cooldowns and advances the State kept in synced
 * entity data, while the vibration callback, hurtServer and hearValdenoAlarm push the bat into
 * listening or fleeing, mostly through panic. State and GlowState are synced as ordinals so
 * clients can read them, and registerControllers picks animations from the VISUAL_STATE data
 * ticket. tick pins an attached bat to its ceiling, and travel applies clamped flight physics.
 */
package com.valdeno.entity.bat;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DeepDarkBatEntity extends Mob implements GeoEntity, VibrationSystem {
    /**
     * HANGING, LISTENING_HANGING and LANDING count as attached (see isAttached); LISTENING hovers
     * in place because travel zeroes its movement.
     */
    public enum State { HANGING, IDLE_FLYING, LISTENING, LISTENING_HANGING, FLEEING, TAKING_OFF, LANDING }
    /**
     * Declaration order is severity order, because exciteGlow compares ordinals: CALM < ALERT <
     * PANIC < WARDEN.
     */
    public enum GlowState { CALM, ALERT, PANIC, WARDEN }

    /**
     * Cached so the synced integer ordinals can be turned back into enum constants without
     * allocating a new array on each read.
     */
    private static final GlowState[] GLOW_STATES = GlowState.values();
    private static final EntityDataAccessor<Integer> GLOW = SynchedEntityData.defineId(DeepDarkBatEntity.class, EntityDataSerializers.INT);
    public static final DataTicket<GlowState> GLOW_STATE = DataTicket.create("valdeno:bat_glow", GlowState.class);
    private static final State[] STATES = State.values();
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(DeepDarkBatEntity.class, EntityDataSerializers.INT);
    /**
     * Key the animation controllers read, falling back to IDLE_FLYING when it is absent.
     */
    public static final DataTicket<State> VISUAL_STATE = DataTicket.create("valdeno:bat_state", State.class);
    private static final RawAnimation HANG = RawAnimation.begin().thenLoop("animation.idle_hanging");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.fly");
    private static final RawAnimation FAST = RawAnimation.begin().thenLoop("animation.fly_fast");
    /**
     * TAKEOFF, LAND and EARS play once, while the other animations loop.
     */
    private static final RawAnimation TAKEOFF = RawAnimation.begin().thenPlay("animation.takeoff");
    private static final RawAnimation LAND = RawAnimation.begin().thenPlay("animation.hang_enter");
    private static final RawAnimation LISTEN = RawAnimation.begin().thenLoop("animation.listen");
    private static final RawAnimation EARS = RawAnimation.begin().thenPlay("animation.ear_twitch");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final VibrationSystem.Data vibrationData = new VibrationSystem.Data();
    private final VibrationSystem.User vibrationCallback = new BatVibrationCallback();
    /**
     * Wraps a listener over this entity so the level can register it; it is handed out only
     * through updateDynamicGameEventListener.
     */
    private final DynamicGameEventListener<VibrationSystem.Listener> vibrationHandler = new DynamicGameEventListener<>(new VibrationSystem.Listener(this));

    /**
     * Block whose underside the bat hangs from or is flying toward; null when it has no perch.
     */
    private BlockPos ceiling;
    /**
     * Position to flee from. It is kept through a fleeing takeoff and cleared when fleeing ends or
     * on a calm takeoff.
     */
    private Vec3 threat;
    /**
     * Minimum number of server AI steps left in the current state; most transitions wait for it to
     * reach zero.
     */
    private int stateTicks;
    private int flightCooldown;
    private int restCooldown = 100;
    private int vibrationCooldown;
    private int alarmCooldown;
    private int particleCooldown;
    private int wardenCooldown;
    /**
     * AI steps until the next ear twitch while hanging. A nearby warden keeps it at 40 or more.
     */
    private int earCooldown = 200;
    /**
     * AI steps spent flying toward the current ceiling. Past 180 the bat gives up on that perch.
     */
    private int landingTravelTicks;
    /**
     * Ranges from 0 to 100. Vibrations raise it, and each AI step lowers it by 0.025.
     */
    private float resonance;
    private int glowTicks;
    /**
     * NaN means not yet set. The first AI step sets it to the current Y, and loading resets it.
     */
    private double cruiseHeight = Double.NaN;
    /**
     * Cached result of canFlyStraightTo for the perch, refreshed on every tenth step of travel.
     */
    private boolean clearPerchRoute;

    public DeepDarkBatEntity(EntityType<? extends DeepDarkBatEntity> type, Level world) {
        super(type, world);
        this.moveControl = new DeepDarkBatFlightControl(this);
        this.setNoGravity(true);
        // Random starting cooldowns spread the warden scans and first flight choices of bats
        // spawned together across different ticks; restCooldown ends up between 100 and 199.
        this.wardenCooldown = this.random.nextInt(20);
        this.flightCooldown = this.random.nextInt(10);
        this.restCooldown = 100 + this.random.nextInt(100);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.08D)
                .add(Attributes.FLYING_SPEED, 0.35D)
                .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    @Override
    protected PathNavigation createNavigation(Level world) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, world);
        // The path navigation neither floats on fluids nor opens doors.
        nav.setCanFloat(false);
        nav.setCanOpenDoors(false);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, State.IDLE_FLYING.ordinal());
        builder.define(GLOW, GlowState.CALM.ordinal());
    }

    /**
     * The clamp keeps a bad synced value inside the array, so an ordinal of 9 reads as LANDING and
     * -1 reads as HANGING.
     */
    public State getBatState() { return STATES[Mth.clamp(this.entityData.get(STATE), 0, STATES.length - 1)]; }
    public boolean isAttached() {
        return getBatState() == State.HANGING || getBatState() == State.LISTENING_HANGING || getBatState() == State.LANDING;
    }
    public float getResonance() { return this.resonance; }
    /**
     * PANIC is derived here rather than stored: a bat whose stored glow is CALM still reports
     * PANIC while FLEEING.
     */
    public GlowState getGlowState() {
        GlowState glow = GLOW_STATES[Mth.clamp(this.entityData.get(GLOW), 0, GLOW_STATES.length - 1)];
        return glow == GlowState.CALM && getBatState() == State.FLEEING ? GlowState.PANIC : glow;
    }

    /**
     * Raises the glow when the new level is at least the current one. A lower level replaces it
     * only when no glow timer runs and the current level is not PANIC, and the timer only grows.
     * Example: ALERT with 20 ticks left, then PANIC for 100 gives PANIC for 100 ticks. WARDEN with
     * 50 ticks left, then ALERT for 30 stays WARDEN with 50 ticks.
     */
    private void exciteGlow(GlowState glow, int ticks) {
        GlowState current = getGlowState();
        if (glow.ordinal() >= current.ordinal() || glowTicks == 0 && current != GlowState.PANIC) this.entityData.set(GLOW, glow.ordinal());
        glowTicks = Math.max(glowTicks, ticks);
    }

    /**
     * Synced data is written only on a real change, but the timer always restarts, so re-entering
     * the same state extends it.
     */
    private void enter(State state, int ticks) {
        if (getBatState() != state) this.entityData.set(STATE, state.ordinal());
        this.stateTicks = ticks;
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        // The vibration ticker runs on the server before the normal tick, and only while the bat
        // is alive and has AI.
        if (this.level() instanceof ServerLevel world && this.isAlive() && !this.isNoAi()) VibrationSystem.Ticker.tick(world, this.vibrationData, this.vibrationCallback);
        super.tick();
        // After super.tick has moved the bat, an attached bat is snapped back under its ceiling
        // (the same spot as perchPosition) with zero velocity, so pushes and knockback cannot make
        // it drift.
        if (this.level() instanceof ServerLevel && this.isAttached() && this.ceiling != null) {
            double x = this.ceiling.getX() + 0.5D;
            double y = this.ceiling.getY() - this.getBbHeight();
            double z = this.ceiling.getZ() + 0.5D;
            if (this.getX() != x || this.getY() != y || this.getZ() != z) this.setPos(x, y, z);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override public void travel(Vec3 input) {
        // Only the instance in charge of this entity's movement simulates flight.
        if (!this.isLocalInstanceAuthoritative()) return;
        if (this.isAttached() || getBatState() == State.LISTENING) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Accelerates by 0.12 toward the input, then caps horizontal speed at 0.22 (0.36 when
        // fleeing or taking off from a threat) and vertical speed at 0.12 (0.16). Example:
        // velocity (0.3, 0, 0.4) has horizontal speed 0.5, so an idle bat scales by 0.44 to
        // (0.132, 0, 0.176).
        this.moveRelative(0.12F, input);
        boolean fleeing = getBatState() == State.FLEEING || (getBatState() == State.TAKING_OFF && this.threat != null);
        Vec3 velocity = this.getDeltaMovement();
        double horizontalSpeed = Math.hypot(velocity.x, velocity.z);
        double maxSpeed = fleeing ? 0.36D : 0.22D;
        double scale = horizontalSpeed > maxSpeed ? maxSpeed / horizontalSpeed : 1.0D;
        velocity = new Vec3(velocity.x * scale, Mth.clamp(velocity.y, fleeing ? -0.16D : -0.12D, fleeing ? 0.16D : 0.12D), velocity.z * scale);
        this.move(MoverType.SELF, velocity);
        // Keeping 78% of the velocity acts as air drag between ticks.
        this.setDeltaMovement(velocity.scale(0.78D));
    }

    @Override protected Entity.MovementEmission getMovementEmission() { return Entity.MovementEmission.NONE; }
    /**
     * An attached bat cannot be pushed, which matches the position pinning in tick.
     */
    @Override public boolean isPushable() { return !this.isAttached() && super.isPushable(); }

    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        // Runs in order: timers, then the warden scan, then the perch check, then the state
        // switch.
        if (!Double.isFinite(this.cruiseHeight)) this.cruiseHeight = this.getY();
        if (this.stateTicks > 0) this.stateTicks--;
        if (this.vibrationCooldown > 0) this.vibrationCooldown--;
        if (this.alarmCooldown > 0) this.alarmCooldown--;
        if (this.particleCooldown > 0) this.particleCooldown--;
        if (this.restCooldown > 0) this.restCooldown--;
        if (this.flightCooldown > 0) this.flightCooldown--;
        // The glow falls back to CALM only on the step its timer reaches exactly zero.
        if (this.glowTicks > 0 && --this.glowTicks == 0) this.entityData.set(GLOW, GlowState.CALM.ordinal());
        this.resonance = Math.max(0F, this.resonance - 0.025F);

        // Runs every 20 steps. The search box is inflated by 24, and the starting squared distance
        // of 576 (24²) keeps only wardens within a 24-block sphere. A flying bat panics at any of
        // them, but an attached bat only panics within 8 blocks (64 = 8²).
        if (--this.wardenCooldown <= 0) {
            this.wardenCooldown = 20;
            Warden nearest = null;
            double distance = 576.0D;
            for (Warden warden : world.getEntitiesOfClass(Warden.class, this.getBoundingBox().inflate(24.0D), Entity::isAlive)) {
                double d = this.distanceToSqr(warden);
                if (d < distance) {
                    nearest = warden;
                    distance = d;
                }
            }
            if (nearest != null) {
                if (!this.isAttached() || distance < 64.0D) {
                    this.panic(nearest.position());
                    this.exciteGlow(GlowState.WARDEN, 160);
                }
                this.earCooldown = Math.max(this.earCooldown, 40);
            }
        }

        // The sturdiness check runs every step. The fuller validCeiling check, covering free space
        // and other bats' claims, runs every tenth step, offset by entity id so bats check on
        // different ticks. Losing the perch makes an attached bat take off calmly.
        if ((this.isAttached() || this.ceiling != null)
                && (!supportsPerch(this.ceiling) || ((this.tickCount + this.getId()) % 10 == 0 && !validCeiling(this.ceiling)))) {
            this.ceiling = null;
            if (this.isAttached()) this.takeOff(false);
        }

        switch (getBatState()) {
            case HANGING -> {
                this.navigation.stop();
                if (--this.earCooldown <= 0) {
                    triggerAnim("attention", "ears");
                    this.earCooldown = 200 + this.random.nextInt(200);
                }
                // Once the hang timer has run out, there is a 1-in-1200 chance per step to take
                // off, about once a minute on average.
                if (this.stateTicks == 0 && this.random.nextInt(1200) == 0) takeOff(false);
            }
            case IDLE_FLYING -> {
                if (this.ceiling != null) {
                    Vec3 perch = perchPosition(this.ceiling);
                    // Refreshed on steps 1, 11, 21 and so on of the approach.
                    if (++this.landingTravelTicks % 10 == 1) this.clearPerchRoute = canFlyStraightTo(perch);
                    // 0.0064 is 0.08 squared, so the bat lands only within 0.08 blocks of the
                    // perch and only if the perch is still valid.
                    if (this.position().distanceToSqr(perch) < 0.0064D && validCeiling(this.ceiling)) {
                        this.navigation.stop();
                        this.moveControl.setWait();
                        this.setDeltaMovement(Vec3.ZERO);
                        enter(State.LANDING, 20);
                    } else if (this.landingTravelTicks > 180) {
                        this.ceiling = null;
                        this.navigation.stop();
                        this.restCooldown = 60;
                        this.flightCooldown = 0;
                    } else if (this.clearPerchRoute) {
                        this.navigation.stop();
                        this.moveControl.setWantedPosition(perch.x, perch.y, perch.z, 0.8D);
                    } else if (this.navigation.isDone() && this.landingTravelTicks % 20 == 1) {
                        this.navigation.moveTo(perch.x, perch.y, perch.z, 0, 0.8D);
                    }
                } else if (this.restCooldown == 0) {
                    this.restCooldown = 100 + this.random.nextInt(100);
                    findCeiling();
                }
                // Runs after a perch search on the same step, so wandering starts only if no
                // ceiling was found.
                if (this.ceiling == null && this.flightCooldown == 0) chooseFlightTarget(false);
            }
            case LISTENING, LISTENING_HANGING -> {
                this.navigation.stop();
                // A hanging listener goes back to HANGING for 200 steps if its ceiling is still
                // valid; otherwise, and for a mid-air listener, the bat resumes IDLE_FLYING.
                // validCeiling on a null ceiling is false.
                if (this.stateTicks == 0)
                    enter(getBatState() == State.LISTENING_HANGING && validCeiling(this.ceiling) ? State.HANGING : State.IDLE_FLYING, getBatState() == State.LISTENING_HANGING ? 200 : 0);
            }
            case FLEEING -> {
                // A bat that has built up enough resonance while fleeing emits a takeoff sound and
                // a game event that other listeners can hear. alarmCooldown then blocks this for
                // 600 steps and also blocks hearValdenoAlarm for that time.
                if (this.resonance >= 65F && this.alarmCooldown == 0) {
                    this.alarmCooldown = 600;
                    this.playSound(SoundEvents.BAT_TAKEOFF, 0.8F, 0.65F);
                    this.gameEvent(GameEvent.ENTITY_ACTION);
                    this.resonance = Math.max(0F, this.resonance - 20F);
                }
                if (this.stateTicks == 0) {
                    this.threat = null;
                    enter(State.IDLE_FLYING, 0);
                } else if (this.flightCooldown == 0) {
                    // When fleeing, flightCooldown is set to 20, so the escape target is
                    // reconsidered about once a second.
                    chooseFlightTarget(true);
                }
            }
            case TAKING_OFF -> {
                // After the 16-step takeoff, a bat with a threat flees for 100 steps; otherwise it
                // goes idle. The same step can then pick a target, since takeOff cleared
                // flightCooldown.
                if (this.stateTicks == 0) enter(this.threat == null ? State.IDLE_FLYING : State.FLEEING, this.threat == null ? 0 : 100);
                if (this.flightCooldown == 0) chooseFlightTarget(this.threat != null);
            }
            case LANDING -> {
                this.navigation.stop();
                if (this.stateTicks == 0) enter(State.HANGING, 200);
            }
        }
    }

    /**
     * Centers the bat under the block so the top of its box touches the block's underside.
     * Example: ceiling (10, 40, -3) gives (10.5, 40 minus the box height, -2.5).
     */
    private Vec3 perchPosition(BlockPos pos) { return new Vec3(pos.getX() + 0.5D, pos.getY() - this.getBbHeight(), pos.getZ() + 0.5D); }

    private boolean validCeiling(BlockPos pos) {
        if (!supportsPerch(pos)) return false;
        // The box is moved to the perch spot and shrunk by 1e-5 so that touching the ceiling face
        // does not count as a collision.
        AABB body = this.getBoundingBox().move(perchPosition(pos).subtract(this.position())).deflate(1.0E-5D);
        // Also rejects the perch if another live bat within 9 blocks of that box has claimed the
        // same ceiling or overlaps the spot.
        return this.level().noCollision(this, body)
                && this.level().getEntitiesOfClass(DeepDarkBatEntity.class, body.inflate(9.0D), bat -> bat != this && bat.isAlive()
                        && (pos.equals(bat.ceiling) || bat.getBoundingBox().intersects(body))).isEmpty();
    }

    private boolean supportsPerch(BlockPos pos) {
        return pos != null && this.level().hasChunkAt(pos) && this.level().getBlockState(pos).isFaceSturdy(this.level(), pos, Direction.DOWN);
    }

    /**
     * Checks up to 8 columns: the first is straight overhead, and the rest are offset randomly by
     * -4 to 4 in X and Z. Each column is scanned upward 1 to 8 blocks. The search stops at the
     * first reachable perch or after 2 valid perches that neither a straight flight nor a path can
     * reach.
     */
    private void findCeiling() {
        BlockPos origin = this.blockPosition();
        int pathsAttempted = 0;
        for (int column = 0; column < 8; column++) {
            int dx = column == 0 ? 0 : this.random.nextInt(9) - 4;
            int dz = column == 0 ? 0 : this.random.nextInt(9) - 4;
            for (int dy = 1; dy <= 8; dy++) {
                BlockPos candidate = origin.offset(dx, dy, dz);
                if (validCeiling(candidate)) {
                    Vec3 perch = perchPosition(candidate);
                    boolean direct = canFlyStraightTo(perch);
                    if (direct || this.navigation.moveTo(perch.x, perch.y, perch.z, 0, 0.8D)) {
                        this.ceiling = candidate;
                        this.landingTravelTicks = 0;
                        this.clearPerchRoute = direct;
                        if (direct) {
                            this.navigation.stop();
                            this.moveControl.setWantedPosition(perch.x, perch.y, perch.z, 0.8D);
                        }
                        return;
                    }
                    if (++pathsAttempted >= 2) return;
                }
            }
        }
    }

    /**
     * Requires two things: a ray at mid-body height hits no collider block, and sweeping the full
     * box along the move is not shortened by more than 1e-4 blocks (1e-8 squared). Entity
     * colliders are ignored by passing an empty list.
     */
    boolean canFlyStraightTo(Vec3 target) {
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.50D, 0.0D);
        Vec3 end = target.add(0.0D, this.getBbHeight() * 0.50D, 0.0D);
        if (this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) return false;
        Vec3 movement = target.subtract(this.position());
        Vec3 allowed = Entity.collideBoundingBox(this, movement, this.getBoundingBox(), this.level(), List.of());
        return allowed.distanceToSqr(movement) < 1.0E-8D;
    }

    private void chooseFlightTarget(boolean fleeing) {
        // The cooldown is 20 steps when fleeing and 40 to 59 otherwise.
        this.flightCooldown = fleeing ? 20 : 40 + this.random.nextInt(20);
        if (!this.navigation.isDone() && !this.horizontalCollision && !this.verticalCollision) {
            BlockPos destination = this.navigation.getTargetPos();
            // A running, unobstructed path is kept, except when fleeing from a threat and the
            // path's destination is missing or no farther from the threat than the bat is now.
            if (!fleeing || this.threat == null || destination != null && Vec3.atCenterOf(destination).distanceToSqr(this.threat) > this.position().distanceToSqr(this.threat)) return;
        }
        updateCruiseHeight();
        // Yaw 0 faces +Z, which gives forward = (-sin, 0, cos). If the threat is straight above or
        // below, the horizontal away vector is near zero, so forward is used instead.
        Vec3 away = fleeing && this.threat != null ? new Vec3(this.getX() - this.threat.x, 0.0D, this.getZ() - this.threat.z).normalize() : Vec3.ZERO;
        double yaw = this.getYRot() * Math.PI / 180.0D;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        if (fleeing && away.lengthSqr() < 0.01D) away = forward;
        int pathsAttempted = 0;

        for (int attempt = 0; attempt < 6; attempt++) {
            Vec3 direction = fleeing ? away.scale(5.0D) : forward.scale(3.0D);
            double spread = attempt < 3 ? 2.0D : 4.0D;
            double band = fleeing ? 2.0D : 1.25D;
            // The height is cruise height plus or minus the band, clamped to within 1.5 of the
            // current Y. Example: Y 30, cruise 33 and offset +0.5 give 33.5, clamped to 31.5.
            double targetY = Mth.clamp(this.cruiseHeight + (this.random.nextDouble() * 2.0D - 1.0D) * band, this.getY() - 1.5D, this.getY() + 1.5D);
            Vec3 target = new Vec3(this.getX() + direction.x + (this.random.nextDouble() * 2.0D - 1.0D) * spread, targetY, this.getZ() + direction.z + (this.random.nextDouble() * 2.0D - 1.0D) * spread);
            BlockPos block = BlockPos.containing(target);
            // A candidate is accepted only if its chunk is loaded, the block under it is air, the
            // bat's box fits there, and, when fleeing, it lies strictly farther from the threat
            // than the bat does now.
            if (this.level().hasChunkAt(block) && this.level().getBlockState(block.below()).isAir()
                    && (!fleeing || this.threat == null || !(target.distanceToSqr(this.threat) <= this.position().distanceToSqr(this.threat)))
                    && this.level().noCollision(this, this.getBoundingBox().move(target.subtract(this.position())))) {
                if (this.navigation.moveTo(target.x, target.y, target.z, fleeing ? 1.5D : 1.0D)) return;
                // Only two candidates that pass these checks but fail to path are tried before the
                // bat gives up.
                if (++pathsAttempted >= 2) break;
            }
        }

        // When no target is accepted, the bat hovers in place instead of keeping stale movement.
        this.navigation.stop();
        this.moveControl.setWait();
        this.setZza(0.0F);
        this.setYya(0.0F);
    }

    /**
     * Moves the cruise height at most 0.35 per call toward 3 blocks above the first solid block
     * within 8 blocks below. Example: cruise 30 and floor at y 24 give a preferred height of 27,
     * so cruise becomes 29.65. It then caps the height so the box stays 0.5 below any solid block
     * within 5 blocks above. An unloaded chunk ends the whole update early.
     */
    private void updateCruiseHeight() {
        BlockPos.MutableBlockPos sample = this.blockPosition().mutable();
        for (int depth = 0; depth < 8; depth++) {
            if (!this.level().hasChunkAt(sample)) return;
            if (!this.level().getBlockState(sample).getCollisionShape(this.level(), sample).isEmpty()) {
                double preferred = sample.getY() + 3;
                this.cruiseHeight += Mth.clamp(preferred - this.cruiseHeight, -0.35D, 0.35D);
                break;
            }
            sample.move(Direction.DOWN);
        }
        sample.set(this.blockPosition());
        for (int height = 0; height < 5; height++) {
            if (!this.level().hasChunkAt(sample)) return;
            if (!this.level().getBlockState(sample).getCollisionShape(this.level(), sample).isEmpty()) {
                this.cruiseHeight = Math.min(this.cruiseHeight, sample.getY() - this.getBbHeight() - 0.5D);
                break;
            }
            sample.move(Direction.UP);
        }
    }

    private void takeOff(boolean fleeing) {
        this.ceiling = null;
        this.navigation.stop();
        // The 200-step rest delays the next perch search, while a zero flightCooldown lets a
        // target be picked at once.
        this.restCooldown = 200;
        this.flightCooldown = 0;
        // Starting the cruise height 0.8 below the ceiling makes the first targets drop away from
        // it.
        this.cruiseHeight = this.getY() - 0.8D;
        enter(State.TAKING_OFF, 16);
        this.setDeltaMovement(0, -0.08D, 0);
        // A fleeing takeoff keeps the threat set by panic, so TAKING_OFF later turns into FLEEING.
        if (!fleeing) this.threat = null;
    }

    public void hearValdenoAlarm(Vec3 origin) {
        // Reacts only within 10 blocks (100 = 10²) and at most once per 100 steps, using the same
        // cooldown as the fleeing alarm call.
        if (this.alarmCooldown > 0 || this.distanceToSqr(origin) > 100D) return;
        this.alarmCooldown = 100;
        panic(origin);
    }

    private void panic(Vec3 origin) {
        // The glow is raised before the state changes, because exciteGlow reads the current glow
        // through getGlowState.
        exciteGlow(GlowState.PANIC, 100);
        this.threat = origin;
        this.stopTriggeredAnim("attention", "ears");
        // An attached bat takes off and flies away from the threat. A flying bat starts a 100-step
        // flee, and a bat already fleeing keeps at least 60 steps. A bat still taking off only has
        // its threat updated.
        if (this.isAttached()) takeOff(true);
        else if (getBatState() != State.TAKING_OFF && getBatState() != State.FLEEING) {
            this.ceiling = null;
            this.navigation.stop();
            this.flightCooldown = 0;
            enter(State.FLEEING, 100);
        } else if (getBatState() == State.FLEEING) {
            this.stateTicks = Math.max(this.stateTicks, 60);
        }
        this.restCooldown = 200;
    }

    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        boolean damaged = super.hurtServer(world, source, amount);
        // With no direct entity, the threat is placed one block below. That gives no horizontal
        // away direction, so the bat flees along its facing.
        if (damaged && this.isAlive()) panic(source.getDirectEntity() != null ? source.getDirectEntity().position() : this.position().add(0.0D, -1.0D, 0.0D));
        return damaged;
    }

    public VibrationSystem.Data getVibrationData() { return this.vibrationData; }
    public VibrationSystem.User getVibrationUser() { return this.vibrationCallback; }
    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> callback) {
        // The listener is handed out only on a server level.
        if (this.level() instanceof ServerLevel world) callback.accept(this.vibrationHandler, world);
    }

    private final class BatVibrationCallback implements VibrationSystem.User {
        /**
         * Vibrations are measured from 0.35 above the bat's position.
         */
        private final PositionSource position = new EntityPositionSource(DeepDarkBatEntity.this, 0.35F);
        @Override public int getListenerRadius() { return 20; }
        @Override public PositionSource getPositionSource() { return this.position; }
        @Override public boolean canReceiveVibration(ServerLevel world, BlockPos pos, Holder<GameEvent> event, GameEvent.Context emitter) {
            // Vibrations the bat emits itself are ignored, and so is everything while the 12-step
            // cooldown runs.
            return DeepDarkBatEntity.this.isAlive() && !DeepDarkBatEntity.this.isNoAi() && DeepDarkBatEntity.this.vibrationCooldown == 0 && emitter.sourceEntity() != DeepDarkBatEntity.this;
        }

        @Override public void onReceiveVibration(ServerLevel world, BlockPos pos, Holder<GameEvent> event, Entity source, Entity owner, float distance) {
            if (DeepDarkBatEntity.this.vibrationCooldown > 0 || !DeepDarkBatEntity.this.isAlive() || DeepDarkBatEntity.this.isNoAi()) return;
            DeepDarkBatEntity.this.vibrationCooldown = 12;
            // Intensity is 3 for explosions or any warden source. It is 2 for block breaking,
            // projectile landings, entity damage, or any vibration closer than 4 blocks.
            // Everything else is 1.
            int intensity = event == GameEvent.EXPLODE || source instanceof Warden ? 3
                    : event == GameEvent.BLOCK_DESTROY || event == GameEvent.PROJECTILE_LAND || event == GameEvent.ENTITY_DAMAGE || distance < 4.0F ? 2 : 1;
            // Adds 30, 15 or 5 resonance for intensity 3, 2 or 1, capped at 100.
            DeepDarkBatEntity.this.resonance = Math.min(100F, DeepDarkBatEntity.this.resonance + (intensity == 3 ? 30 : intensity == 2 ? 15 : 5));
            Vec3 origin = Vec3.atCenterOf(pos);
            // Bats in other states, such as fleeing, taking off or landing, ignore weaker
            // vibrations apart from resonance, glow and particles.
            if (intensity == 3 || intensity == 2 && distance < 6.0F) DeepDarkBatEntity.this.panic(origin);
            else if (DeepDarkBatEntity.this.getBatState() == State.HANGING || DeepDarkBatEntity.this.getBatState() == State.IDLE_FLYING
                    || DeepDarkBatEntity.this.getBatState() == State.LISTENING || DeepDarkBatEntity.this.getBatState() == State.LISTENING_HANGING) {
                DeepDarkBatEntity.this.stopTriggeredAnim("attention", "ears");
                DeepDarkBatEntity.this.navigation.stop();
                DeepDarkBatEntity.this.setDeltaMovement(Vec3.ZERO);
                DeepDarkBatEntity.this.enter(DeepDarkBatEntity.this.isAttached() ? State.LISTENING_HANGING : State.LISTENING, 30);
                DeepDarkBatEntity.this.lookControl.setLookAt(origin.x, origin.y, origin.z, 30F, 30F);
                // atan2 gives degrees from +X, and subtracting 90 converts that to the entity yaw.
                // Example: a source due +Z gives 90 - 90 = 0, which faces +Z.
                DeepDarkBatEntity.this.setYRot((float)(Mth.atan2(origin.z - DeepDarkBatEntity.this.getZ(), origin.x - DeepDarkBatEntity.this.getX()) * 180.0D / Math.PI) - 90F);
                DeepDarkBatEntity.this.setYBodyRot(DeepDarkBatEntity.this.getYRot());
            }
            // For a warden source, panic has already set PANIC, and this raises the glow to WARDEN
            // for 160 ticks.
            DeepDarkBatEntity.this.exciteGlow(source instanceof Warden ? GlowState.WARDEN : intensity == 3 || (intensity == 2 && distance < 6.0F) ? GlowState.PANIC : GlowState.ALERT, source instanceof Warden ? 160 : intensity == 3 || (intensity == 2 && distance < 6.0F) ? 100 : 30);
            // Intensity 2 or more shows 2 sculk soul particles, at most once every 40 steps.
            if (intensity >= 2 && DeepDarkBatEntity.this.particleCooldown == 0) {
                DeepDarkBatEntity.this.particleCooldown = 40;
                world.sendParticles(ParticleTypes.SCULK_SOUL, DeepDarkBatEntity.this.getX(), DeepDarkBatEntity.this.getY() + 0.35D, DeepDarkBatEntity.this.getZ(), 2, 0.1D, 0.1D, 0.1D, 0.01D);
            }
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putFloat("Resonance", this.resonance);
        view.putInt("AlarmCooldown", this.alarmCooldown);
        // Only resonance, alarmCooldown and a ceiling the bat is hanging from are saved. Other
        // timers restart from their field and constructor values when the bat is loaded.
        if (this.isAttached() && this.ceiling != null) view.putLong("HangingCeiling", this.ceiling.asLong());
    }

    @Override protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        this.resonance = Mth.clamp(view.getFloatOr("Resonance", 0F), 0F, 100F);
        this.alarmCooldown = Mth.clamp(view.getIntOr("AlarmCooldown", 0), 0, 600);
        this.ceiling = view.getLong("HangingCeiling").map(BlockPos::of).orElse(null);
        this.cruiseHeight = Double.NaN;
        // A saved ceiling restores HANGING for 200 steps; without one the bat resumes IDLE_FLYING.
        // The cruise height is recomputed on the next AI step.
        enter(this.ceiling == null ? State.IDLE_FLYING : State.HANGING, this.ceiling == null ? 0 : 200);
    }

    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BAT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BAT_DEATH; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The movement controller switches instantly, with a 0-tick transition, to the animation
        // for the synced state.
        controllers.add(new AnimationController<>("movement", 0, test -> test.setAndContinue(switch (test.getDataOrDefault(VISUAL_STATE, State.IDLE_FLYING)) {
            case HANGING, LISTENING_HANGING -> HANG;
            case IDLE_FLYING, LISTENING -> FLY;
            case FLEEING -> FAST;
            case TAKING_OFF -> TAKEOFF;
            case LANDING -> LAND;
        })));
        // Loops the listen pose only in the two listening states. It also owns the one-shot "ears"
        // animation that the HANGING branch triggers and that panic and listening stop.
        controllers.add(new AnimationController<>("attention", 2, test -> {
            State state = test.getDataOrDefault(VISUAL_STATE, State.IDLE_FLYING);
            return state != State.LISTENING && state != State.LISTENING_HANGING ? PlayState.STOP : test.setAndContinue(LISTEN);
        }).triggerableAnim("ears", EARS));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
