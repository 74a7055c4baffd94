// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** An orb of experience: falls and lies for five minutes. Its value is what a player would gain. */
public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;

    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement((random.nextDouble() * 0.2 - 0.1) * 2.0, random.nextDouble() * 0.2 * 2.0, (random.nextDouble() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** Drops the amount as orbs, splitting it the way the game sizes them (at most 2477 per orb). */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int part = getExperienceValue(amount);
            amount -= part;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, part));
        }
    }

    private static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) {
            if (amount >= size) return size;
        }
        return 1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (++age >= LIFETIME) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("Value", value);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        value = input.getIntOr("Value", 0);
    }
}
