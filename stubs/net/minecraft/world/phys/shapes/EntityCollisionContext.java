// Stand-in for Minecraft's net.minecraft.world.phys.shapes.EntityCollisionContext, written for Valdeno: only the members the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null, false);

    private final Entity entity;
    private final boolean placement;

    EntityCollisionContext(Entity entity, boolean placement) {
        this.entity = entity;
        this.placement = placement;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public boolean isDescending() {
        return entity != null && entity.isDescending();
    }

    /** The entity's feet are above the shape's top at {@code pos} (within half a block if it may step up). */
    @Override
    public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        if (entity == null) return false;
        double top = pos.getY() + shape.max(Direction.Axis.Y);
        return entity.getY() > top - (canAscend ? 0.5 : 1.0E-5);
    }

    @Override
    public boolean isPlacement() {
        return placement;
    }
}
