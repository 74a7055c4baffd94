// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block. Its behaviour is its block's, asked with this state. */
public class BlockState extends StateHolder<Block, BlockState> {
    // A box this close to a block edge counts as touching it.
    private static final double EDGE = 1.0E-7;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean isAir() {
        return owner.properties.isAir;
    }

    public boolean canBeReplaced() {
        return owner.canBeReplaced(this);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public int getLightEmission() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public boolean canOcclude() {
        return owner.properties.canOcclude;
    }

    /** Solid: something that has collision and fills most of its block, or its full height. */
    public boolean isSolid() {
        if (isAir() || !owner.properties.hasCollision) return false;
        List<AABB> boxes = getCollisionShape(null, BlockPos.ZERO).toAabbs();
        if (boxes.isEmpty()) return false;
        double minX = 1, minY = 1, minZ = 1, maxX = 0, maxY = 0, maxZ = 0;
        for (AABB box : boxes) {
            minX = Math.min(minX, box.minX);
            minY = Math.min(minY, box.minY);
            minZ = Math.min(minZ, box.minZ);
            maxX = Math.max(maxX, box.maxX);
            maxY = Math.max(maxY, box.maxY);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        // Minecraft's cutoff is 0.7291666666666666, just under 0.73, so a mean extent of exactly
        // that value is solid there but not here. The stub also lacks the forced-solid settings.
        double size = ((maxX - minX) + (maxY - minY) + (maxZ - minZ)) / 3.0;
        return size >= 0.73 || maxY - minY >= 1.0;
    }

    public boolean blocksMotion() {
        // Minecraft also excludes cobweb and bamboo sapling here; the stub does not.
        return isSolid();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /** The collision shape is exactly the whole block. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // Minecraft needs the shape to equal the cube exactly, so a shape with a box 1.5 high
        // fails there but passes this test.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            if (box.minX <= EDGE && box.minY <= EDGE && box.minZ <= EDGE
                    && box.maxX >= 1 - EDGE && box.maxY >= 1 - EDGE && box.maxZ >= 1 - EDGE) {
                return true;
            }
        }
        return false;
    }

    /** Some box of the collision shape covers the whole given face of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Minecraft counts a face covered by several boxes together, such as two halves, as
        // sturdy. Here one box must cover the face alone.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean atFace = switch (face) {
                case DOWN -> box.minY <= EDGE;
                case UP -> box.maxY >= 1 - EDGE;
                case NORTH -> box.minZ <= EDGE;
                case SOUTH -> box.maxZ >= 1 - EDGE;
                case WEST -> box.minX <= EDGE;
                case EAST -> box.maxX >= 1 - EDGE;
            };
            boolean coversX = box.minX <= EDGE && box.maxX >= 1 - EDGE;
            boolean coversY = box.minY <= EDGE && box.maxY >= 1 - EDGE;
            boolean coversZ = box.minZ <= EDGE && box.maxZ >= 1 - EDGE;
            boolean covers = switch (face.getAxis()) {
                case X -> coversY && coversZ;
                case Y -> coversX && coversZ;
                case Z -> coversX && coversY;
            };
            if (atFace && covers) return true;
        }
        return false;
    }

    /** Conducts redstone: an occluding block whose collision is the full cube. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return canOcclude() && owner.properties.hasCollision && isCollisionShapeFullBlock(level, pos);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public boolean hasAnalogOutputSignal() {
        return owner.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
        return owner.getAnalogOutputSignal(this, level, pos, direction);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean swept) {
        owner.entityInside(this, level, pos, entity, effects, swept);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                       BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
}
