// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A mob: goal and target selectors run each server AI step, then navigation, the mod's
 * customServerAiStep, and the move, look and jump controls. Keeps its target, persistence,
 * NoAI flag and equipment drop chances.
 */
public abstract class Mob extends LivingEntity {
    // Far from every player, a mob that may despawn is removed at once.
    private static final double DESPAWN_DISTANCE_SQR = 128.0 * 128.0;
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private final EnumMap<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** The plain ground rule: something sturdy to stand on. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Minecraft also lets spawner spawns pass and asks the block below whether the type may
        // spawn there; this stub checks only for a sturdy top face.
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /** A mob walks by its move control: the speed it is given is also its forward input. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    protected boolean isEffectiveAi() {
        return super.isEffectiveAi() && !isNoAi();
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceSquared) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    /** Whether the spot suits this mob for the reason it spawns (kinds override it). */
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    /** Removes a mob that may despawn when no player is within 128 blocks (and there is a player). */
    public void checkDespawn() {
        // Minecraft also despawns in peaceful and randomly removes idle mobs beyond 32 blocks;
        // this stub has only the far-away removal.
        if (isPersistenceRequired() || requiresCustomPersistence() || hasCustomName()) return;
        Player nearest = level().getNearestPlayer(this, -1.0);
        if (nearest == null) return;
        double distance = nearest.distanceToSqr(this);
        if (distance > DESPAWN_DISTANCE_SQR && removeWhenFarAway(distance)) discard();
    }

    @Override
    protected void serverAiStep() {
        // Minecraft's level calls checkDespawn itself before each entity tick and fully ticks the
        // selectors only every other tick; this stub does both in every AI step.
        checkDespawn();
        if (isRemoved()) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        if (level() instanceof ServerLevel server) customServerAiStep(server);
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A melee hit for the ATTACK_DAMAGE attribute. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the attribute damage is dealt here; Minecraft's hit also applies weapon
        // enchantments and knockback.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        return target.hurtServer(level, source, damage);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        return data;
    }

    /** No fluid in any block the box overlaps. */
    public boolean checkSpawnObstruction(LevelReader level) {
        // Minecraft also needs the box free of entities that block it; this stub checks fluids
        // only.
        AABB box = getBoundingBox();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    if (!level.getFluidState(new BlockPos(x, y, z)).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** Equipment drops with its chance when a player killed the mob; a chance above 1 always drops. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE);
            if (stack.isEmpty() || chance <= 0.0F) continue;
            // Minecraft randomly damages drops that were not guaranteed; here they keep their
            // durability.
            if (chance > 1.0F || killedByPlayer && random.nextFloat() < chance) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return xpReward;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these flags are saved here; drop chances and Minecraft's other mob data are lost on
        // reload.
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        noAi = input.getBooleanOr("NoAI", false);
    }
}
