// Stand-in for Minecraft's net.minecraft.world.level.gameevent.EntityPositionSource, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Follows an entity, a fixed height above its feet. */
public class EntityPositionSource implements PositionSource {
    private final Entity entity;
    private final float yOffset;

    public EntityPositionSource(Entity entity, float yOffset) {
        this.entity = entity;
        this.yOffset = yOffset;
    }

    @Override
    public Optional<Vec3> getPosition(Level level) {
        if (this.entity.isRemoved() || this.entity.level() != level) return Optional.empty();
        return Optional.of(this.entity.position().add(0.0, this.yOffset, 0.0));
    }
}
