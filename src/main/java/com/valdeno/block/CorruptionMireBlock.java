/*
 * Implements the corruption mire, a fluid-backed block whose shapes follow the fluid's height,
 * capped at 14 pixels. Corrupted entities and those able to walk on powder snow get a solid top
 * surface, while all other living entities sink into it, are slowed and, through affect, are
 * poisoned and weakened; corrupted ones are instead given regeneration and speed. On the server,
 * dropped resin, logs, cobblestone and dirt lying in it are turned into corrupted variants once a
 * second. Using certain items on it converts either the block or the held item, and an empty
 * bucket picks up a source block. animateTick adds random bubbles, portal particles and pops on
 * the client.
 */
package com.valdeno.block;

import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.item.CinderwoodItems;
import com.valdeno.item.ValdenoItems;
import com.valdeno.world.CorruptionFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The block is backed by CorruptionFluids.STILL, so its LEVEL property and fluid state decide how
 * tall its shapes are.
 */
public final class CorruptionMireBlock extends LiquidBlock {
    private static final VoxelShape SURFACE = Block.box(0, 0, 0, 16, 14, 16);
    /**
     * While an entity is stuck in the mire, its horizontal motion is scaled by 0.9 and its
     * vertical motion by 1.5, the same vector for every entity that sinks.
     */
    private static final Vec3 SOFT_MOVEMENT = new Vec3(0.9, 1.5, 0.9);

    public CorruptionMireBlock(BlockBehaviour.Properties settings) {
        super(CorruptionFluids.STILL, settings);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context) {
        return surface(state);
    }

    // Follows the fluid height, capped at 14 pixels.
    private static VoxelShape surface(BlockState state) {
        // getOwnHeight is the fluid amount divided by 9. For example, amount 4 gives 16 × 4/9 ≈
        // 7.1 pixels, while amount 8 gives ≈ 14.2, which the min cuts back to 14.
        return Block.box(0, 0, 0, 16,
                Math.min(14.0f, 16.0f * state.getFluidState().getOwnHeight()), 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                           BlockPos pos, CollisionContext collisionContext) {
        // Only a real entity collision check can become solid; placement checks and contexts with
        // no entity fall through to the empty shape.
        if (!collisionContext.isPlacement() && collisionContext instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.getEntity();
            if (entity != null
                    && (CinderCreatureEntity.isCorrupted(entity)
                    || PowderSnowBlock.canEntityWalkOnPowderSnow(entity))
                    && collisionContext.isAbove(surface(state), pos, false)
                    && !collisionContext.isDescending()) {
                // The surface acts as a floor only for an entity that is corrupted or can walk on
                // powder snow, whose feet are above the surface top, and that is not descending.
                // If any of these fails, the entity drops into the mire.
                return surface(state);
            }
        }
        // With no collision, everyone else passes into the block, and entityInside then slows and
        // affects them.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level,
                                                       BlockPos pos, Entity entity) {
        // The area counted as inside for entity-inside checks is the same surface box, not a full
        // cube.
        return surface(state);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level,
                                        BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction face) {
        // Faces shared with another mire block are not drawn, so a pool of mire renders as a
        // single volume.
        return neighbor.is(this) || super.skipRendering(state, neighbor, face);
    }

    /**
     * Returns at once for anything that is not living, for spectators and for creative players.
     * Since ItemEntity is not a LivingEntity, dropped items never get past this check.
     * entityInside calls it on every server tick, so the 40 to 60 tick effects keep being renewed
     * while the entity stays in the mire, and they run out 2 to 3 seconds after it leaves.
     */
    public static void affect(Entity entity, ServerLevel level) {
        if (!(entity instanceof LivingEntity living) || living.isSpectator()
                || entity instanceof Player player && player.isCreative()) {
            return;
        }
        if (CinderCreatureEntity.isCorrupted(entity)) {
            living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, false, true));
            living.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0, false, false, true));
        } else {
            // The stuck state is also set here on the server, using the mire's default state
            // rather than the block's real state.
            entity.makeStuckInBlock(CinderwoodBlocks.MIRE.defaultBlockState(), SOFT_MOVEMENT);
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean swept) {
        // Entities at or above the surface are ignored. For example, for a block at y = 64 with
        // fluid height 0.9, the threshold is 64 + 0.875 − 0.001 = 64.874, so an entity standing on
        // the surface at 64.875 returns here. The 0.875 cap matches the 14-pixel collision
        // surface.
        if (entity.getY() >= pos.getY()
                + Math.min(0.875, state.getFluidState().getHeight(level, pos)) - 0.001) {
            return;
        }
        if (entity instanceof LivingEntity && !CinderCreatureEntity.isCorrupted(entity)
                && !entity.isSpectator()
                && (!(entity instanceof Player player) || !player.isCreative())) {
            // The slowdown is applied on both client and server, so the client's predicted
            // movement agrees with the server's.
            entity.makeStuckInBlock(state, SOFT_MOVEMENT);
            // Effects show only for the block the entity actually stands in, and only while its
            // horizontal speed is above 0.01 blocks per tick, since 0.01² is 0.0001.
            if (level.isClientSide() && pos.equals(entity.blockPosition())
                    && entity.getKnownMovement().horizontalDistanceSqr() > 0.0001) {
                // Keyed on the entity's tick counter, this gives one bubble every 8 ticks and one
                // step sound every 10 ticks.
                if (entity.tickCount % 8 == 0) {
                    level.addParticle(GuardianParticles.MIRE_BUBBLE, entity.getX(),
                            pos.getY() + state.getFluidState().getHeight(level, pos) + 0.02,
                            entity.getZ(), 0.0, 0.004, 0.0);
                }
                if (entity.tickCount % 10 == 0) {
                    level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(),
                            SoundEvents.POWDER_SNOW_STEP, SoundSource.BLOCKS,
                            0.25F, 0.75F, false);
                }
            }
        }
        // affect runs on every server tick, whether or not the slowdown branch above was taken,
        // and affect itself filters the entities.
        if (level instanceof ServerLevel server) {
            affect(entity, server);
            // Dropped items are converted into their corrupted variants once a second.
            if (entity instanceof ItemEntity itemEntity
                    && entity.tickCount % 20 == 0) {
                // The check runs on ticks where the item entity's tickCount is a multiple of 20,
                // which is once a second. The new stack keeps the count but not any other data
                // from the old stack.
                ItemStack itemStack = itemEntity.getItem();
                // The branches are tried in order: forest resin first, then logs, cobblestone and
                // dirt. Only the first match converts the stack on that tick.
                if (ValdenoItems.isForestResin(itemStack)) {
                    itemEntity.setItem(new ItemStack(CinderwoodItems.CHARRED_RESIN, itemStack.getCount()));
                    server.sendParticles(ParticleTypes.LAVA, itemEntity.getX(), itemEntity.getY() + 0.2, itemEntity.getZ(), 6, 0.2, 0.1, 0.2, 0.02);
                    server.playSound(null, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8f, 1.2f);
                } else if (itemStack.is(ItemTags.LOGS)
                        && !itemStack.is(CinderwoodBlocks.CHARRED_LOG.asItem())) {
                    // Charred logs are left out so that a stack already converted is not replaced
                    // again every second.
                    itemEntity.setItem(new ItemStack(CinderwoodBlocks.CHARRED_LOG, itemStack.getCount()));
                    server.sendParticles(ParticleTypes.SMOKE, itemEntity.getX(), itemEntity.getY() + 0.2, itemEntity.getZ(), 8, 0.2, 0.1, 0.2, 0.02);
                    server.playSound(null, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6f, 1.1f);
                } else if (itemStack.is(Items.COBBLESTONE)) {
                    itemEntity.setItem(new ItemStack(CinderwoodBlocks.CORRUPTED_COBBLESTONE, itemStack.getCount()));
                    server.sendParticles(ParticleTypes.PORTAL, itemEntity.getX(), itemEntity.getY() + 0.2, itemEntity.getZ(), 6, 0.2, 0.1, 0.2, 0.02);
                    server.playSound(null, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6f, 1.0f);
                } else if (itemStack.is(Items.DIRT)) {
                    itemEntity.setItem(new ItemStack(CinderwoodBlocks.CORRUPTED_DIRT, itemStack.getCount()));
                    server.sendParticles(ParticleTypes.PORTAL, itemEntity.getX(), itemEntity.getY() + 0.2, itemEntity.getZ(), 6, 0.2, 0.1, 0.2, 0.02);
                    server.playSound(null, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6f, 1.0f);
                }
            }
        }
    }

    /**
     * Each item branch returns SUCCESS on both sides, but changes the world only on the server.
     * The first match wins, in the order lichen, resin, logs, cobblestone, dirt, bucket. Any other
     * item gets PASS. stack.consume removes one item except for players with infinite materials.
     */
    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Living lichen turns the mire into a moss block and drops a resin clump one block above.
        if (stack.is(ValdenoItems.LIVING_LICHEN)) {
            if (level instanceof ServerLevel server) {
                level.setBlock(pos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                stack.consume(1, player);
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                        16, 0.35, 0.3, 0.35, 0.02);
                server.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                        pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        20, 0.4, 0.4, 0.4, 0.05);
                server.playSound(null, pos, SoundEvents.CHORUS_FLOWER_GROW,
                        SoundSource.BLOCKS, 1.0f, 1.2f);
                Block.popResource(level, pos.above(),
                        new ItemStack(Items.RESIN_CLUMP));
            }
            return InteractionResult.SUCCESS;
        }
        // Forest resin either makes charred resin, when sneaking, while leaving the mire in place,
        // or turns the mire into rooted dirt.
        if (ValdenoItems.isForestResin(stack)) {
            if (level instanceof ServerLevel server) {
                if (player.isShiftKeyDown()) {
                    stack.consume(1, player);
                    ItemStack charred = new ItemStack(CinderwoodItems.CHARRED_RESIN);
                    // If the inventory cannot take the charred resin, it is dropped one block
                    // above the mire instead of being lost.
                    if (!player.getInventory().add(charred)) {
                        Block.popResource(level, pos.above(), charred);
                    }
                    server.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5,
                            pos.getY() + 0.9, pos.getZ() + 0.5, 8, 0.25, 0.2, 0.25, 0.02);
                    server.playSound(null, pos, SoundEvents.BREWING_STAND_BREW,
                            SoundSource.BLOCKS, 1.0f, 1.1f);
                } else {
                    level.setBlock(pos, Blocks.ROOTED_DIRT.defaultBlockState(), Block.UPDATE_ALL);
                    stack.consume(1, player);
                    server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                            8, 0.35, 0.3, 0.35, 0.02);
                    server.playSound(null, pos, SoundEvents.MOSS_PLACE,
                            SoundSource.BLOCKS, 1.0f, 1.0f);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // Logs other than charred logs are swapped one at a time for charred logs, and the mire
        // block stays as it is. The cobblestone and dirt branches below do the same with their
        // corrupted variants.
        if (stack.is(ItemTags.LOGS) && !stack.is(CinderwoodBlocks.CHARRED_LOG.asItem())) {
            if (level instanceof ServerLevel server) {
                stack.consume(1, player);
                ItemStack charredLog = new ItemStack(CinderwoodBlocks.CHARRED_LOG);
                if (!player.getInventory().add(charredLog)) {
                    Block.popResource(level, pos.above(), charredLog);
                }
                server.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5,
                        pos.getY() + 0.9, pos.getZ() + 0.5, 10, 0.3, 0.2, 0.3, 0.02);
                server.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.BLOCKS, 0.8f, 1.1f);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.COBBLESTONE)) {
            if (level instanceof ServerLevel server) {
                stack.consume(1, player);
                ItemStack corruptedCobble = new ItemStack(CinderwoodBlocks.CORRUPTED_COBBLESTONE);
                if (!player.getInventory().add(corruptedCobble)) {
                    Block.popResource(level, pos.above(), corruptedCobble);
                }
                server.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5,
                        pos.getY() + 0.9, pos.getZ() + 0.5, 8, 0.25, 0.2, 0.25, 0.02);
                server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.DIRT)) {
            if (level instanceof ServerLevel server) {
                stack.consume(1, player);
                ItemStack corruptedDirt = new ItemStack(CinderwoodBlocks.CORRUPTED_DIRT);
                if (!player.getInventory().add(corruptedDirt)) {
                    Block.popResource(level, pos.above(), corruptedDirt);
                }
                server.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5,
                        pos.getY() + 0.9, pos.getZ() + 0.5, 8, 0.25, 0.2, 0.25, 0.02);
                server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        // Only a source block can be picked up with a bucket.
        if (!stack.is(Items.BUCKET) || state.getValue(LEVEL) != 0) {
            // PASS rather than a failure result lets normal item handling go on for a non-bucket
            // item or a flowing block.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // createFilledResult swaps the empty bucket for a mire bucket, and the mire block has
            // already been cleared to air above.
            player.setItemInHand(hand, ItemUtils.createFilledResult(
                    stack, player, new ItemStack(CinderwoodItems.MIRE_BUCKET)));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos position, RandomSource random) {
        // Each client display tick there is a 1 in 18 chance of a bubble at a random spot on the
        // fluid surface, rising at 0.004 per tick.
        if (random.nextInt(18) == 0) {
            level.addParticle(GuardianParticles.MIRE_BUBBLE,
                    position.getX() + random.nextDouble(),
                    position.getY() + state.getFluidState().getHeight(level, position) + 0.02,
                    position.getZ() + random.nextDouble(),
                    0.0, 0.004, 0.0);
        }
        // There is a 1 in 24 chance of a portal particle rising at 0.08, with a sideways drift
        // between −0.1 and 0.1 on each horizontal axis.
        if (random.nextInt(24) == 0) {
            level.addParticle(ParticleTypes.PORTAL,
                    position.getX() + random.nextDouble(),
                    position.getY() + state.getFluidState().getHeight(level, position) + 0.05,
                    position.getZ() + random.nextDouble(),
                    (random.nextDouble() - 0.5) * 0.2, 0.08,
                    (random.nextDouble() - 0.5) * 0.2);
        }
        // There is a 1 in 160 chance of a quiet lava pop, at volume 0.15 and a pitch between 0.65
        // and 0.9.
        if (random.nextInt(160) == 0) {
            level.playLocalSound(position.getX() + 0.5, position.getY() + 0.9,
                    position.getZ() + 0.5, SoundEvents.LAVA_POP,
                    SoundSource.BLOCKS, 0.15F,
                    0.65F + random.nextFloat() * 0.25F, false);
        }
    }
}
