// Stand-in for Minecraft's net.minecraft.world.level.ClipContext, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another, and which shapes stop it (see Level.clip). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    Vec3 getFrom() {
        return from;
    }

    Vec3 getTo() {
        return to;
    }

    VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    public enum Block {
        // The shape that stops entities.
        COLLIDER;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return state.getCollisionShape(level, pos, context);
        }
    }

    public enum Fluid {
        // Fluids never stop the ray.
        NONE
    }
}
