// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack: falls, slides to a stop, is picked up by a player touching it once its
 * pickup delay has run out, and vanishes after five minutes.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    // A delay of this value never counts down.
    private static final int INFINITE_PICKUP_DELAY = 32767;

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(item);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        applyGravity();
        Vec3 motion = getDeltaMovement();
        if (!onGround() || motion.horizontalDistanceSqr() > 1.0E-5 || (tickCount + getId()) % 4 == 0) {
            move(MoverType.SELF, getDeltaMovement());
            float friction = onGround() ? 0.6F * 0.98F : 0.98F;
            motion = getDeltaMovement().multiply(friction, 0.98, friction);
            if (onGround() && motion.y < 0.0) motion = motion.multiply(1.0, -0.5, 1.0);
            setDeltaMovement(motion);
        } else {
            // An item at rest is still in its blocks each tick (move does this for a moving one).
            applyEffectsFromBlocks();
        }
        if (!level().isClientSide()) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (isRemoved()) break;
                if (!player.isSpectator()) playerTouch(player);
            }
            if (++age >= LIFETIME && !isRemoved()) discard();
        }
    }

    /** The player takes what fits in its inventory. */
    private void playerTouch(Player player) {
        if (pickupDelay > 0 || !player.isAlive()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        if (item.isEmpty()) discard();
    }
}
