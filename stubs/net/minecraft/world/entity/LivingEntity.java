// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity: attributes (the defaults registered for its type), health, effects,
 * equipment, damage and death with loot, and the walking/falling movement of travel().
 */
public abstract class LivingEntity extends Entity {
    // Parsed loot tables by entity type id; an absent file is kept as an empty list.
    private static final Map<Identifier, List<JsonObject>> LOOT_POOLS = new ConcurrentHashMap<>();

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /**
     * Health is a plain field here, while Minecraft keeps it in the entity's synched data. An
     * empty defineSynchedData leaves clients with nothing to read it from.
     */
    private float health;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    public int hurtTime;
    public int deathTime;
    // Ticks left of the last hit's protection: in its first 10, a new hit only deals what it exceeds lastHurt by.
    public int invulnerableTime;
    private float lastHurt;
    protected boolean dead;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;

    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected int lastHurtByPlayerMemoryTime;

    private ItemStack useItem = ItemStack.EMPTY;
    // The SCALE the box was last sized for; a change resizes it on the next tick.
    private float sizedScale = 1.0F;
    private double stepDistance;
    private double nextStep = 1.0;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes and health ----

    /** The entity's instance of the attribute, or null when its type does not have it. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0F) setHealth(current + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getScale() {
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    public boolean isBaby() {
        return false;
    }

    /** Babies are half size. */
    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(getAgeScale());
    }

    @Override
    public float maxUpStep() {
        // A fixed step height in this stub. Minecraft reads the STEP_HEIGHT attribute, whose
        // default is also 0.6, so attribute changes to step height have no effect here.
        return 0.6F;
    }

    // ---- rotation ----

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), new MobEffectInstance(instance));
            instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
            return true;
        }
        if (current.update(instance)) {
            current.getEffect().value().addAttributeModifiers(this, current.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (Holder<MobEffect> effect : List.copyOf(activeEffects.keySet())) removeEffect(effect);
        return true;
    }

    private void tickEffects(ServerLevel level) {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = new ArrayList<>(activeEffects.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<Holder<MobEffect>, MobEffectInstance> entry = it.next();
            if (!entry.getValue().tickServer(level, this) && activeEffects.get(entry.getKey()) == entry.getValue()) {
                removeEffect(entry.getKey());
            }
        }
    }

    // ---- equipment and item use ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.is(Items.SHIELD);
    }

    // ---- movement input ----

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getFlyingSpeed() {
        return 0.02F;
    }

    protected float getJumpPower() {
        // Only SCALE feeds the jump here. Minecraft also uses the JUMP_STRENGTH attribute, the
        // block's jump factor and a bonus from Jump Boost, and none of these raise the jump in
        // this stub.
        return 0.42F * getScale();
    }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        if (isSprinting()) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            setDeltaMovement(getDeltaMovement().add(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    protected double getEffectiveGravity() {
        boolean falling = getDeltaMovement().y <= 0.0;
        return falling && hasEffect(MobEffects.SLOW_FALLING) ? Math.min(getGravity(), 0.01) : getGravity();
    }

    /** Whether this entity runs its own AI here (a mob with NoAI does not). */
    protected boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
        double dx = getX() - xo;
        double dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-4) yBodyRot = getYRot();
        // The head turns at most 75 degrees away from the body.
        float headOffset = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(headOffset) > 75.0F) yBodyRot = yHeadRot - Math.copySign(75.0F, headOffset);
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        float scale = getScale();
        if (scale != sizedScale) {
            sizedScale = scale;
            refreshDimensions();
        }
        if (level() instanceof ServerLevel server) tickEffects(server);
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerMemoryTime > 0) {
            lastHurtByPlayerMemoryTime--;
        } else {
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(Math.abs(motion.x) < 0.003 ? 0.0 : motion.x, Math.abs(motion.y) < 0.003 ? 0.0 : motion.y,
                Math.abs(motion.z) < 0.003 ? 0.0 : motion.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi() && level() instanceof ServerLevel) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater()) {
                setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        if (!isPassenger() && isEffectiveAi() && isLocalInstanceAuthoritative()) travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {
    }

    /** Walks, swims or falls by the input, with gravity and friction (plain ground friction 0.6). */
    public void travel(Vec3 input) {
        if (isInWater() && isPushedByFluid()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().scale(0.8);
            if (!isNoGravity()) motion = motion.add(0.0, -getEffectiveGravity() / 16.0, 0.0);
            if (horizontalCollision) motion = new Vec3(motion.x, 0.3, motion.z);
            setDeltaMovement(motion);
            return;
        }
        float blockFriction = onGround() ? 0.6F : 1.0F;
        float friction = blockFriction * 0.91F;
        float moveSpeed = onGround() ? getSpeed() * (0.21600002F / (blockFriction * blockFriction * blockFriction)) : getFlyingSpeed();
        moveRelative(moveSpeed, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y - getEffectiveGravity();
        setDeltaMovement(motion.x * friction, y * 0.98F, motion.z * friction);
    }

    @Override
    public void move(MoverType moverType, Vec3 movement) {
        double x = getX();
        double z = getZ();
        super.move(moverType, movement);
        if (onGround() && getMovementEmission() != MovementEmission.NONE) {
            stepDistance += Math.sqrt((getX() - x) * (getX() - x) + (getZ() - z) * (getZ() - z));
            if (stepDistance > nextStep) {
                nextStep = stepDistance + 1.0;
                playStepSound(blockPosition().below(), level().getBlockState(blockPosition().below()));
            }
        }
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    /** Landing hurts a point for each block fallen beyond 3, and one more block per level of Jump Boost. */
    @Override
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround && level() instanceof ServerLevel server) {
            MobEffectInstance jump = getEffect(MobEffects.JUMP_BOOST);
            int damage = Mth.ceil(fallDistance - 3.0 - (jump == null ? 0 : jump.getAmplifier() + 1));
            if (damage > 0) hurtServer(server, damageSources().fall(), damage);
        }
        super.checkFallDamage(dy, onGround);
    }

    private void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
            if (isPushable()) push(other);
        }
    }

    // ---- damage and death ----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (source.is(DamageTypes.ON_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        amount = Math.max(0.0F, amount);
        boolean fresh = invulnerableTime <= 10;
        if (!fresh && amount <= lastHurt) return false;
        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            lastHurtByPlayerMemoryTime = 100;
        }
        if (attacker instanceof LivingEntity living && attacker != this) setLastHurtByMob(living);
        // The amount comes off health as given. Unlike Minecraft, this stub applies no armor or
        // toughness, no Resistance, no absorption and no shield blocking, even though ARMOR and
        // ARMOR_TOUGHNESS are registered and isBlocking exists.
        setHealth(getHealth() - (fresh ? amount : amount - lastHurt));
        lastHurt = amount;
        if (fresh) invulnerableTime = 20;
        hurtTime = 10;
        gameEvent(GameEvent.ENTITY_DAMAGE);
        Entity from = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
        if (fresh && from != null && from != this) {
            double dx = from.getX() - getX();
            double dz = from.getZ() - getZ();
            if (dx * dx + dz * dz >= 1.0E-5) knockback(0.4, dx, dz, source, amount, false);
        }
        if (isDeadOrDying()) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                SoundEvent sound = getDeathSound();
                if (sound != null) playSound(sound, 1.0F, 1.0F);
                die(source);
            }
        } else {
            SoundEvent sound = getHurtSound(source);
            if (sound != null) playSound(sound, 1.0F, 1.0F);
        }
        return true;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    /** Whether a ray from eye to eye reaches the target without hitting a block's collision shape. */
    public boolean hasLineOfSight(Entity target) {
        if (target.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(target.getX(), target.getEyeY(), target.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Whether this entity may take the target as an enemy. */
    public boolean canAttack(LivingEntity target) {
        // Minecraft also refuses a player target on Peaceful difficulty. This stub checks only
        // alive, spectator and invulnerable.
        return target.isAlive() && !target.isSpectator() && !target.isInvulnerable();
    }

    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        knockback(strength, x, z, source, damage, false);
    }

    /** Pushes away from (x, z); knockback resistance weakens it unless forced. */
    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean force) {
        if (!force) strength *= 1.0 - getKnockbackResistance();
        if (strength <= 0.0) return;
        needsSync = true;
        Vec3 motion = getDeltaMovement();
        Vec3 away = new Vec3(x, 0.0, z);
        if (away.lengthSqr() < 1.0E-5) return;
        away = away.normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - away.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - away.z);
    }

    private double getKnockbackResistance() {
        AttributeInstance resistance = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        return resistance == null ? 0.0 : resistance.getValue();
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        setPose(Pose.DYING);
    }

    /** The death animation: after 20 ticks the body is removed. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean killedByPlayer = lastHurtByPlayerMemoryTime > 0;
        dropFromLootTable(level, killedByPlayer);
        dropCustomDeathLoot(level, source, killedByPlayer);
        if (killedByPlayer) {
            int xp = getBaseExperienceReward(level);
            if (xp > 0) ExperienceOrb.award(level, position(), xp);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    // ---- loot tables (data/<ns>/loot_table/entities/<path>.json) ----

    private void dropFromLootTable(ServerLevel level, boolean killedByPlayer) {
        Identifier id = getType().builtKey().identifier();
        // Loot comes from JSON files on the class loader's path, cached once per entity type for
        // the life of the class. Minecraft resolves loot tables from the loaded data packs
        // instead, so pack overrides and reloads are not seen here.
        List<JsonObject> pools = LOOT_POOLS.computeIfAbsent(id, LivingEntity::readLootPools);
        for (JsonObject pool : pools) {
            if (!conditionsPass(pool, killedByPlayer)) continue;
            int rolls = number(pool.get("rolls"), 1);
            for (int i = 0; i < rolls; i++) {
                JsonObject entry = pickEntry(pool, killedByPlayer);
                if (entry != null) dropEntry(level, entry, killedByPlayer);
            }
        }
    }

    private static List<JsonObject> readLootPools(Identifier id) {
        String path = "data/" + id.getNamespace() + "/loot_table/entities/" + id.getPath() + ".json";
        List<JsonObject> pools = new ArrayList<>();
        InputStream in = LivingEntity.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return pools;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
            if (table.has("pools")) {
                for (JsonElement pool : table.getAsJsonArray("pools")) pools.add(pool.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read loot table " + path, e);
        }
        return pools;
    }

    private JsonObject pickEntry(JsonObject pool, boolean killedByPlayer) {
        List<JsonObject> entries = new ArrayList<>();
        int totalWeight = 0;
        for (JsonElement element : pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (!conditionsPass(entry, killedByPlayer)) continue;
            entries.add(entry);
            totalWeight += Math.max(1, number(entry.get("weight"), 1));
        }
        if (entries.isEmpty()) return null;
        int pick = random.nextInt(totalWeight);
        for (JsonObject entry : entries) {
            pick -= Math.max(1, number(entry.get("weight"), 1));
            if (pick < 0) return entry;
        }
        return null;
    }

    private void dropEntry(ServerLevel level, JsonObject entry, boolean killedByPlayer) {
        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        // Only plain item entries drop. Minecraft also handles tag, nested loot_table,
        // alternatives and other entry types, and these are silently skipped here.
        if (!type.equals("minecraft:item") && !type.equals("item")) return;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement element : entry.getAsJsonArray("functions")) {
                JsonObject function = element.getAsJsonObject();
                String name = function.get("function").getAsString();
                // Of all loot functions, only set_count is applied. Minecraft runs every function
                // in the list, such as looting-based count increases and enchantment or damage
                // setters, and all of them are ignored here.
                if ((name.equals("minecraft:set_count") || name.equals("set_count")) && conditionsPass(function, killedByPlayer)) {
                    count = number(function.get("count"), 1);
                }
            }
        }
        ItemStack stack = new ItemStack(item, 1);
        while (count > 0 && !stack.isEmpty()) {
            int part = Math.min(count, stack.getMaxStackSize());
            spawnAtLocation(level, new ItemStack(item, part));
            count -= part;
        }
    }

    // Conditions the plain reader knows: random_chance and killed_by_player; others pass.
    private boolean conditionsPass(JsonObject owner, boolean killedByPlayer) {
        if (!owner.has("conditions")) return true;
        for (JsonElement element : owner.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String name = condition.get("condition").getAsString();
            if (name.endsWith("killed_by_player") && !killedByPlayer) return false;
            // The chance is compared as a plain float. Minecraft's random_chance can also take a
            // number provider, which would fail getAsFloat in this stub.
            if (name.endsWith("random_chance") && random.nextFloat() >= condition.get("chance").getAsFloat()) return false;
        }
        return true;
    }

    // A number, or a {min, max} uniform range.
    private int number(JsonElement element, int fallback) {
        if (element == null) return fallback;
        if (element.isJsonPrimitive()) return Math.round(element.getAsFloat());
        JsonObject range = element.getAsJsonObject();
        if (range.has("value")) return Math.round(range.get("value").getAsFloat());
        int min = Math.round(range.get("min").getAsFloat());
        int max = Math.round(range.get("max").getAsFloat());
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Effects and equipment are written as flat numbered keys ("Effect0.Id",
        // "Equipment.mainhand"). Minecraft saves them as lists and maps under different keys, so
        // saves from this stub and from the game cannot read each other's effects or equipment.
        output.putFloat("Health", getHealth());
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        attributes.save(output);
        int i = 0;
        for (MobEffectInstance effect : activeEffects.values()) {
            Optional<Identifier> id = effect.getEffect().unwrapKey().map(key -> key.identifier());
            if (id.isEmpty()) continue;
            String prefix = "Effect" + i++ + ".";
            output.putString(prefix + "Id", id.get().toString());
            output.putInt(prefix + "Duration", effect.getDuration());
            output.putInt(prefix + "Amplifier", effect.getAmplifier());
            output.putBoolean(prefix + "Ambient", effect.isAmbient());
            output.putBoolean(prefix + "Visible", effect.isVisible());
            output.putBoolean(prefix + "ShowIcon", effect.showIcon());
        }
        output.putInt("EffectCount", i);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) output.store("Equipment." + slot.name().toLowerCase(Locale.ROOT), ItemStack.CODEC, stack);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        attributes.load(input);
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
        // Loading clears the current effects first, so effects already on the entity are not
        // merged with the saved ones.
        removeAllEffects();
        int count = input.getIntOr("EffectCount", 0);
        for (int i = 0; i < count; i++) {
            String prefix = "Effect" + i + ".";
            Identifier id = Identifier.parse(input.getStringOr(prefix + "Id", "minecraft:empty"));
            BuiltInRegistries.MOB_EFFECT.get(id).ifPresent(effect -> addEffect(new MobEffectInstance(effect,
                    input.getIntOr(prefix + "Duration", 0), input.getIntOr(prefix + "Amplifier", 0),
                    input.getBooleanOr(prefix + "Ambient", false), input.getBooleanOr(prefix + "Visible", true),
                    input.getBooleanOr(prefix + "ShowIcon", true))));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            input.read("Equipment." + slot.name().toLowerCase(Locale.ROOT), ItemStack.CODEC).ifPresent(stack -> setItemSlot(slot, stack));
        }
        // Health is restored last, after the attributes are loaded. That way the clamp in
        // setHealth uses the saved MAX_HEALTH, not the type default.
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }
}
