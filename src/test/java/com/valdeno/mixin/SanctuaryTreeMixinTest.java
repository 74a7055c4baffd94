/*
 * Tests the head handler on TreeFeature.place that stops trees from growing over sanctuary or
 * grove foundations. placeTree runs the handler first with a cancellable callback. If the handler
 * cancels, its return value is the result and no tree is placed; otherwise a real oak tree feature
 * places one with a fixed seed. The test moves a foundation to different depths below the origin
 * to find where the refusal stops.
 */
package com.valdeno.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.ValdenoBlocks;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.TreeFeature;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class SanctuaryTreeMixinTest {
    static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    /** TreeFeature.place with the handler injected at its head, as the mixin runs it. */
    static boolean placeTree(ServerLevel level) throws Exception {
        TreeFeature tree = new TreeFeature(Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState(), 4);
        ChunkGenerator generator = new ChunkGenerator(level);
        // A fixed seed keeps the tree placement the same on every run.
        RandomSource random = RandomSource.create(3);
        CallbackInfoReturnable<Boolean> result = new CallbackInfoReturnable<>("place", true);
        Method handler = SanctuaryTreeMixin.class.getDeclaredMethod("valdeno$keepCourtyardClear", WorldGenLevel.class,
                ChunkGenerator.class, RandomSource.class, BlockPos.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The handler is an instance method, so an anonymous subclass instance serves as its
        // receiver.
        handler.invoke(new SanctuaryTreeMixin() {}, level, generator, random, ORIGIN, result);
        // When the handler cancels, tree.place is never called, which is why the origin stays air
        // in the refused cases.
        return result.isCancelled() ? result.getReturnValue() : tree.place(level, generator, random, ORIGIN);
    }

    @Test
    void noTreeGrowsWithinSixteenBlocksOverAFoundation() throws Exception {
        ServerLevel sanctuary = TestWorld.level();
        sanctuary.setBlock(ORIGIN.below(10), ValdenoBlocks.SANCTUARY_FOUNDATION.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(placeTree(sanctuary));
        assertTrue(sanctuary.getBlockState(ORIGIN).isAir());

        ServerLevel grove = TestWorld.level();
        // A grove foundation exactly 16 blocks down still refuses the tree, so 16 is inside the
        // reach and both foundation kinds count.
        grove.setBlock(ORIGIN.below(16), ValdenoBlocks.CORRUPTED_GROVE_FOUNDATION.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(placeTree(grove));

        ServerLevel deep = TestWorld.level();
        // At 17 blocks down the foundation is out of reach, the handler lets placement through,
        // and the trunk starts at the origin.
        deep.setBlock(ORIGIN.below(17), ValdenoBlocks.SANCTUARY_FOUNDATION.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(placeTree(deep));
        assertTrue(deep.getBlockState(ORIGIN).is(Blocks.OAK_LOG));
    }
}
