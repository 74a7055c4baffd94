// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A lightning strike: lives a few ticks. Unless visual only, on its first tick it sets the
 * entities within three blocks on fire and hurts them (5 damage).
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!struck && !visualOnly && level() instanceof ServerLevel server) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 6.0 + 3.0, getZ() + 3.0);
            for (Entity entity : server.getEntities(this, area, Entity::isAlive)) {
                entity.igniteForSeconds(8.0F);
                entity.hurtServer(server, damageSources().lightningBolt(), 5.0F);
            }
        }
        struck = true;
        if (--life < 0) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }
}
