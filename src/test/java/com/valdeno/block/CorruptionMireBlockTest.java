/*
 * Exercises the Cinderwood mire fluid in a server test level with a stone floor. The tests check
 * how far a source spreads and by how much each step drops, and how the mire meets its own flows
 * and water. They also check which entities float or sink in it and receive its effects, and how
 * items dropped in it or used on it convert. The use helper defined here is shared by the other
 * block tests to simulate a right-click on a block's top face.
 */
package com.valdeno.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.item.CinderwoodItems;
import com.valdeno.item.ValdenoItems;
import com.valdeno.world.CorruptionFluids;

import net.fabricmc.fabric.api.registry.fluid.EntityFluidInteractionRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CorruptionMireBlockTest {
    /**
     * Puts the stack in the player's main hand and runs the server's item-on-block use against the
     * centre of the block's top face, returning the interaction result; because the same stack
     * object is held, tests can inspect it afterwards to see whether it was consumed.
     */
    static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * A fresh test level with a stone floor laid by the test world helper, so the fluid has ground
     * to spread over.
     */
    static ServerLevel stoneFloor() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.STONE, 24);
        return level;
    }

    @Test
    void sourceSpreadsByItsDropOffAndPoisonsAPlayerInIt() {
        ServerLevel level = stoneFloor();
        BlockPos source = new BlockPos(0, 64, 0);
        level.setBlock(source, CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        // A second source five blocks north gives the creative player mire of their own to stand
        // in.
        level.setBlock(new BlockPos(0, 64, -5), CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ServerPlayer creative = TestWorld.player(level, 0.5, -4.5);
        creative.setGameMode(GameType.CREATIVE);
        // One tick is enough for the effects: the survival player gets slowness, weakness and
        // poison, while the creative player gets no poison.
        TestWorld.tick(level, 1);
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        assertTrue(player.hasEffect(MobEffects.POISON));
        assertFalse(creative.hasEffect(MobEffects.POISON));

        TestWorld.tick(level, 39);
        FluidState beside = level.getFluidState(source.relative(Direction.EAST));
        assertTrue(beside.is(CorruptionFluids.FLOWING));
        // From a full source of 8, an amount of 6 one block away shows a drop-off of 2 per block.
        assertEquals(6, beside.getAmount());
        TestWorld.tick(level, 200);
        // Continuing the drop-off, two blocks out holds 4 and three blocks out holds 2. The fourth
        // block would reach 0, so it stays empty, and the source keeps its source state.
        assertEquals(4, level.getFluidState(source.relative(Direction.EAST, 2)).getAmount());
        assertEquals(2, level.getFluidState(source.relative(Direction.EAST, 3)).getAmount());
        assertTrue(level.getFluidState(source.relative(Direction.EAST, 4)).isEmpty());
        assertTrue(level.getFluidState(source).isSource());
    }

    @Test
    void mireMakesNoNewSourcesGivesWayToNoFluidAndMovesByItsOwnRules() {
        ServerLevel level = stoneFloor();
        level.setBlock(new BlockPos(0, 64, 0), CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        // Water would make a new source in a one-block gap between two sources; the mire must
        // leave the gap as flowing amount 6.
        level.setBlock(new BlockPos(2, 64, 0), CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        TestWorld.tick(level, 80);
        // The water is added only after 80 ticks, once the mire has already spread toward it along
        // z.
        level.setBlock(new BlockPos(0, 64, 5), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        TestWorld.tick(level, 80);
        FluidState between = level.getFluidState(new BlockPos(1, 64, 0));
        assertFalse(between.isSource());
        assertEquals(6, between.getAmount());
        // The mire at z 2 is not displaced by the water, and the water at z 4 stays flowing water
        // rather than being replaced by mire.
        assertTrue(level.getFluidState(new BlockPos(0, 64, 2)).is(CorruptionFluids.FLOWING));
        assertTrue(level.getFluidState(new BlockPos(0, 64, 4)).is(Fluids.FLOWING_WATER));
        // The Fabric entity-fluid registry lookup for the mire's flowing state must give this
        // movement speed.
        assertEquals(0.025F, EntityFluidInteractionRegistry.get(between).movementSpeed());
    }

    @Test
    void corruptedCreaturesWalkOnTopAndOthersSink() {
        ServerLevel level = stoneFloor();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Builds a seven by seven pool one block deep, with stone at y 62 and mire at y
                // 63.
                level.setBlock(new BlockPos(x, 62, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 63, z), CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        CinderCreatureEntity creature = TestWorld.spawn(level, CinderRegistration.TOCON, 0.5, 0.5);
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 2.5, 2.5);
        TestWorld.tick(level, 20);
        // The corrupted creature stays up on the mire at 63.875 and is not poisoned. The creeper
        // sinks to 63.0, the top of the stone beneath, and is poisoned.
        assertEquals(63.875, creature.getY(), 1.0E-3);
        assertFalse(creature.hasEffect(MobEffects.POISON));
        assertEquals(63.0, creeper.getY(), 1.0E-3);
        assertTrue(creeper.hasEffect(MobEffects.POISON));
    }

    @Test
    void itemsAndHandUseConvertThroughTheMire() {
        ServerLevel level = stoneFloor();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        ItemEntity logs = new ItemEntity(level, 0.5, 64.1, 0.5, new ItemStack(CinderwoodBlocks.EMBER_LOG, 5));
        // Zeroing the motion keeps the dropped logs inside the source block instead of letting
        // them drift out.
        logs.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(logs);
        TestWorld.tick(level, 20);
        assertTrue(logs.getItem().is(CinderwoodBlocks.CHARRED_LOG.asItem()));
        // The stack changes item but keeps all five.
        assertEquals(5, logs.getItem().getCount());

        ServerPlayer player = TestWorld.player(level, 3.5, 3.5);
        ItemStack bucket = new ItemStack(Items.BUCKET);
        level.setBlock(pos.east(), CinderwoodBlocks.MIRE.defaultBlockState().setValue(LiquidBlock.LEVEL, 2), Block.UPDATE_ALL);
        // Asking the flowing level 2 state directly shows that an empty bucket passes on mire that
        // is not a source.
        assertEquals(InteractionResult.PASS, CinderwoodBlocks.MIRE.defaultBlockState().setValue(LiquidBlock.LEVEL, 2)
                .useItemOn(bucket, level, player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos.east()), Direction.UP, pos.east(), false)));
        // On the source, the bucket takes the mire and leaves air, and the held bucket becomes a
        // mire bucket.
        use(player, pos, bucket);
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(player.getMainHandItem().is(CinderwoodItems.MIRE_BUCKET));

        level.setBlock(pos, CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
        // Living lichen turns a mire source into a moss block and drops exactly one resin clump
        // nearby.
        use(player, pos, new ItemStack(ValdenoItems.LIVING_LICHEN));
        assertTrue(level.getBlockState(pos).is(Blocks.MOSS_BLOCK));
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2),
                item -> item.getItem().is(Items.RESIN_CLUMP)).size());
    }
}
