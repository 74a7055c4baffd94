// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Lit TNT: falls while its fuse burns, then goes off. The stand-in breaks no blocks; the blast
 * is the EXPLODE game event that listeners hear.
 */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    /**
     * The owner argument is ignored in this stub, unlike Minecraft, which keeps it as the lit
     * TNT's owner.
     */
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityTypes.TNT, level);
        setPos(x, y, z);
        double angle = level.getRandom().nextDouble() * (Math.PI * 2);
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        setOldPosAndRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
        if (--fuse <= 0) {
            discard();
            if (!level().isClientSide()) gameEvent(GameEvent.EXPLODE);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("fuse", fuse);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        fuse = input.getIntOr("fuse", 80);
    }
}
