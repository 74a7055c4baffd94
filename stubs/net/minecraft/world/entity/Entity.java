// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An entity: position (and the position of the previous tick), motion, rotation, a box from its
 * dimensions, synched data, removal, passengers, fire and air, tags and a custom name. move()
 * collides the box axis by axis against the level's block collision shapes and against entities
 * that count as solid (canBeCollidedWith).
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double COLLISION_EPSILON = 1.0E-7;
    // The game passes an applier that batches effects; the stand-in's blocks act directly.
    private static final InsideBlockEffectApplier INSIDE_EFFECTS = new InsideBlockEffectApplier() {
    };

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;

    public double xo;
    public double yo;
    public double zo;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;

    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double fallDistance;
    // Set when the server should resend the motion to the client; the stand-in only keeps it.
    public boolean needsSync;
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    protected boolean wasTouchingWater;

    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level().damageSources();
    }

    /** Whether this side moves the entity: the server, except for a player, whose own client does. */
    public boolean isLocalInstanceAuthoritative() {
        return !level().isClientSide() && !(this instanceof ServerPlayer);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            int bx = Mth.floor(x);
            int by = Mth.floor(y);
            int bz = Mth.floor(z);
            if (bx != blockPosition.getX() || by != blockPosition.getY() || bz != blockPosition.getZ()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
        }
        setBoundingBox(makeBoundingBox());
    }

    /** Places the entity and makes its previous-tick position and rotation match. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = getXRot();
    }

    public void teleportTo(double x, double y, double z) {
        stopRiding();
        snapTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : getPassengers()) positionRider(passenger);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here, so the result is always the current rotation; Minecraft
        // blends the previous and current rotation by it.
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    /** Takes the dimensions for the current pose again (the box keeps its bottom centre). */
    public void refreshDimensions() {
        EntityDimensions fresh = getDimensions(getPose());
        this.dimensions = fresh;
        this.eyeHeight = fresh.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public double getEyeY() {
        return getY() + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** The motion the entity was last seen to have (for a player, what its client reported). */
    public Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public void moveRelative(float amount, Vec3 input) {
        setDeltaMovement(getDeltaMovement().add(getInputVector(input, amount, getYRot())));
    }

    private static Vec3 getInputVector(Vec3 input, float amount, float yRot) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) return Vec3.ZERO;
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(yRot * Mth.DEG_TO_RAD);
        float cos = Mth.cos(yRot * Mth.DEG_TO_RAD);
        return new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin);
    }

    /** Slows the next move by the multiplier (cobweb, powder snow, the mire) and stops the motion. */
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        resetFallDistance();
        this.stuckSpeedMultiplier = speedMultiplier;
    }

    public void move(MoverType moverType, Vec3 movement) {
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean xCollision = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean zCollision = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = xCollision || zCollision;
        verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0;
        // Landing here only clears the fall distance and deals no damage; Minecraft passes the
        // distance to the block below (Block.fallOn), which by default calls causeFallDamage.
        checkFallDamage(allowed.y, onGround);
        if (horizontalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(xCollision ? 0.0 : motion.x, motion.y, zCollision ? 0.0 : motion.z);
        }
        // Vertical motion is always zeroed here; Minecraft lets the block landed on decide
        // (updateEntityMovementAfterFallOn), so slime blocks and beds bounce the entity instead.
        if (verticalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, 0.0, motion.z);
        }
        // No block speed factor is applied after the move here, so soul sand and honey do not slow
        // the entity as they do in Minecraft.
        applyEffectsFromBlocks();
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= dy;
        }
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> entityShapes = new ArrayList<>();
        for (Entity other : level().getEntities(this, box.expandTowards(movement).inflate(COLLISION_EPSILON), this::canCollideWith)) {
            entityShapes.add(net.minecraft.world.phys.shapes.Shapes.create(other.getBoundingBox()));
        }
        Vec3 allowed = movement.lengthSqr() == 0.0 ? movement : collideBoundingBox(this, movement, box, level(), entityShapes);
        float step = maxUpStep();
        boolean blockedSideways = movement.x != allowed.x || movement.z != allowed.z;
        boolean grounded = onGround() || (movement.y != allowed.y && movement.y < 0.0);
        if (step > 0.0F && grounded && blockedSideways) {
            // Steps up onto a low ledge: up by the step height, across, then back down.
            Vec3 stepped = collideBoundingBox(this, new Vec3(movement.x, step, movement.z), box, level(), entityShapes);
            Vec3 up = collideBoundingBox(this, new Vec3(0.0, step, 0.0), box.expandTowards(movement.x, 0.0, movement.z), level(), entityShapes);
            if (up.y < step) {
                Vec3 across = collideBoundingBox(this, new Vec3(movement.x, 0.0, movement.z), box.move(up), level(), entityShapes).add(up);
                if (across.horizontalDistanceSqr() > stepped.horizontalDistanceSqr()) stepped = across;
            }
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) {
                Vec3 down = collideBoundingBox(this, new Vec3(0.0, -stepped.y + movement.y, 0.0), box.move(stepped), level(), entityShapes);
                return stepped.add(down);
            }
        }
        return allowed;
    }

    /**
     * How far the box may move along the movement before it hits a block's collision shape or one
     * of the extra shapes: Y first, then the larger horizontal axis, then the other.
     */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> extraShapes) {
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(entity, box.expandTowards(movement))) obstacles.addAll(shape.toAabbs());
        for (VoxelShape shape : extraShapes) obstacles.addAll(shape.toAabbs());
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = collideAxis(obstacles, box, 1, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = collideAxis(obstacles, box, 2, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = collideAxis(obstacles, box, 0, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = collideAxis(obstacles, box, 2, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(List<AABB> obstacles, AABB box, int axis, double distance) {
        for (AABB other : obstacles) {
            if (!overlapsOnOtherAxes(other, box, axis)) continue;
            double boxMin = min(box, axis);
            double boxMax = max(box, axis);
            if (distance > 0.0 && min(other, axis) >= boxMax - COLLISION_EPSILON) {
                distance = Math.min(distance, min(other, axis) - boxMax);
            } else if (distance < 0.0 && max(other, axis) <= boxMin + COLLISION_EPSILON) {
                distance = Math.max(distance, max(other, axis) - boxMin);
            }
        }
        return Math.abs(distance) < COLLISION_EPSILON ? 0.0 : distance;
    }

    private static boolean overlapsOnOtherAxes(AABB a, AABB b, int axis) {
        for (int other = 0; other < 3; other++) {
            if (other == axis) continue;
            if (max(a, other) - COLLISION_EPSILON <= min(b, other) || min(a, other) + COLLISION_EPSILON >= max(b, other)) return false;
        }
        return true;
    }

    private static double min(AABB box, int axis) {
        return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
    }

    /** Tells each block the box overlaps that the entity is inside it (entityInside). */
    protected void applyEffectsFromBlocks() {
        // Only the blocks under the box where the move ended are visited here; Minecraft also
        // visits the blocks the box passed through during the move.
        if (isRemoved()) return;
        AABB box = getBoundingBox().deflate(1.0E-5);
        int x0 = Mth.floor(box.minX);
        int y0 = Mth.floor(box.minY);
        int z0 = Mth.floor(box.minZ);
        int x1 = Mth.floor(box.maxX);
        int y1 = Mth.floor(box.maxY);
        int z1 = Mth.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level().getBlockState(pos);
                    if (!state.isAir()) state.entityInside(level(), pos, this, INSIDE_EFFECTS, false);
                    if (isRemoved()) return;
                }
            }
        }
    }

    // ---- pushing and collision rules ----

    public boolean isPushable() {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other)) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double length = Math.sqrt(max);
        dx /= length;
        dz /= length;
        double scale = Math.min(1.0, 1.0 / length) * 0.05;
        dx *= scale;
        dz *= scale;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        needsSync = true;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other);
    }

    public boolean isPickable() {
        return false;
    }

    // ---- damage ----

    /** Entities that are not living take no damage unless they say otherwise. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return level() instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Unlike Minecraft, a creative player's damage does not pass invulnerability here, and
        // fire immunity or a fall-immune type gives no immunity to fire or fall damage.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void handleEntityEvent(byte event) {
    }

    // ---- removal ----

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    protected final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        // Passengers are let off only for a destroying reason here; Minecraft lets them off for
        // every reason, unloading included.
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
        onRemoval(reason);
    }

    public void onRemoval(RemovalReason reason) {
    }

    // ---- passengers ----

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    private boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.isRemoved() || vehicle.level() != level()) return false;
        for (Entity up = vehicle.vehicle; up != null; up = up.vehicle) {
            if (up == this) return false;
        }
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) {
            passengers.get(i).stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean dismountsUnderwater() {
        return true;
    }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        moveFunction.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(0.0, getBbHeight(), 0.0);
    }

    private boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    private Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                stopRiding();
            } else {
                vehicle.positionRider(this);
                if (vehicle != null && vehicle.dismountsUnderwater() && isUnderWater()) stopRiding();
            }
        }
        updateInWaterState();
        if (level() instanceof ServerLevel server) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    remainingFireTicks = Math.max(0, remainingFireTicks - 4);
                } else {
                    // Burning hurts here wherever the entity is, unlike Minecraft, which skips
                    // this damage while the entity is in lava.
                    if (remainingFireTicks % 20 == 0) hurtServer(server, damageSources().onFire(), 1.0F);
                    remainingFireTicks--;
                }
            }
        }
        if (getY() < level().getMinY() - 64) discard();
    }

    protected void updateInWaterState() {
        // Only two points on the vertical axis are sampled here and no current pushes the entity;
        // Minecraft measures water over the whole box, applies its flow and resets the fall
        // distance on touch.
        wasTouchingWater = isWaterAt(BlockPos.containing(getX(), getY() + 0.001, getZ()))
                || isWaterAt(BlockPos.containing(getX(), getBoundingBox().getCenter().y, getZ()));
        if (wasTouchingWater) clearFire();
    }

    private boolean isWaterAt(BlockPos pos) {
        FluidState fluid = level().getFluidState(pos);
        if (fluid.isEmpty()) return false;
        if (!(fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER))) return false;
        return getY() < pos.getY() + fluid.getHeight(level(), pos) + 0.001;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    private boolean isUnderWater() {
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        FluidState fluid = level().getFluidState(eye);
        return (fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER)) && getEyeY() < eye.getY() + fluid.getHeight(level(), eye);
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level().isRainingAt(blockPosition()) || level().isRainingAt(BlockPos.containing(getX(), getBoundingBox().maxY, getZ()));
    }

    public boolean isInLava() {
        // Only the block at the feet is checked here; Minecraft counts lava anywhere in the box.
        FluidState fluid = level().getFluidState(blockPosition());
        return !fluid.isEmpty() && BuiltInRegistries.FLUID.getKey(fluid.getType()).getPath().contains("lava");
    }

    // ---- fire and air ----

    public void igniteForSeconds(float seconds) {
        int ticks = Mth.floor(seconds * 20.0F);
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- flags ----

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isDescending() {
        return isShiftKeyDown();
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // ---- names ----

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- interaction, sounds, events ----

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public void gameEvent(Holder<GameEvent> event) {
        if (level() instanceof ServerLevel server) {
            server.gameEvent(event, position(), GameEvent.Context.of(this));
        }
    }

    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> callback) {
    }

    /** Drops the stack as an item entity at the entity's feet. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- saving ----

    public void saveWithoutId(ValueOutput output) {
        // The keys are this stub's own (PosX, Tag0 and so on), unlike Minecraft, which writes
        // lists such as Pos, Motion, Rotation and Tags and an int-array UUID, so the two formats
        // do not match.
        output.putDouble("PosX", getX());
        output.putDouble("PosY", getY());
        output.putDouble("PosZ", getZ());
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", getYRot());
        output.putFloat("Pitch", getXRot());
        output.putDouble("FallDistance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("Air", airSupply);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putString("UUID", uuid.toString());
        // Only the plain text of the name is kept, so its styling is lost, whereas Minecraft saves
        // the whole component.
        if (customName != null) output.putString("CustomName", customName.getString());
        output.putBoolean("CustomNameVisible", customNameVisible);
        output.putBoolean("Silent", silent);
        output.putBoolean("NoGravity", noGravity);
        List<String> sorted = new ArrayList<>(tags);
        Collections.sort(sorted);
        output.putInt("TagCount", sorted.size());
        for (int i = 0; i < sorted.size(); i++) output.putString("Tag" + i, sorted.get(i));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        double x = input.getDoubleOr("PosX", 0.0);
        double y = input.getDoubleOr("PosY", 0.0);
        double z = input.getDoubleOr("PosZ", 0.0);
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        snapTo(x, y, z, input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        fallDistance = input.getDoubleOr("FallDistance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        airSupply = input.getIntOr("Air", getMaxAirSupply());
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        silent = input.getBooleanOr("Silent", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        tags.clear();
        int count = input.getIntOr("TagCount", 0);
        for (int i = 0; i < count; i++) {
            String tag = input.getStringOr("Tag" + i, "");
            if (!tag.isEmpty()) tags.add(tag);
        }
        readAdditionalSaveData(input);
    }

    /**
     * Only three reasons are defined here; Minecraft also has reasons for changing dimension and
     * for unloading with a player.
     */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    public enum MovementEmission {
        NONE,
        ALL
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }
}
