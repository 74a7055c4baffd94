/*
 * Registers the mire fluid as a source and flowing pair of one Pitch class, plus a fluid tag and
 * the entity movement behavior tied to that tag. Each Pitch instance carries a source flag set at
 * construction, and uses it to answer isSource and getAmount. getSource and getFlowing link the
 * pair through the static fields. The fluids are registered when the class loads, but the movement
 * behavior exists only after initialize runs.
 */
package com.valdeno.world;

import com.valdeno.ValdenoMod;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.item.CinderwoodItems;

import net.fabricmc.fabric.api.registry.fluid.EntityFluidInteractionRegistry;
import net.fabricmc.fabric.api.registry.fluid.FluidBehavior;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** Mire: a slow, sticky fluid that can be poured from a bucket. */
public final class CorruptionFluids {
    /**
     * Pitch's constructor does not read STILL or FLOWING; its methods read them only when called,
     * after both fields are assigned.
     */
    public static final FlowingFluid STILL = Registry.register(BuiltInRegistries.FLUID,
            ValdenoMod.id("corruption"), new Pitch(true));
    public static final FlowingFluid FLOWING = Registry.register(BuiltInRegistries.FLUID,
            ValdenoMod.id("flowing_corruption"), new Pitch(false));
    public static final TagKey<Fluid> TAG = TagKey.create(Registries.FLUID,
            ValdenoMod.id("corruption"));

    /**
     * The behavior is keyed on TAG, so it applies only to fluids the tag's data includes.
     */
    public static void initialize() {
        // Mire is sluggish: low movement, weak flow, *no* swim / sprint /
        // boat and no drowning.
        EntityFluidInteractionRegistry.register(TAG, FluidBehavior.simple()
                .movementSpeed(0.025f).allowSwimming(false).allowSprinting(false)
                .movementSlowdown(0.65f).flowingPushScale(0.002).enableDrowning(false)
                .allowBoats(false).build());
    }

    private CorruptionFluids() {}

    public static final class Pitch extends FlowingFluid {
        private final boolean source;

        public Pitch(boolean source) {
            this.source = source;
            // Sources start at level 8 and flowing instances at 7.
            registerDefaultState(defaultFluidState()
                    .setValue(FALLING, false)
                    .setValue(LEVEL, source ? 8 : 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> b) {
            // The superclass adds FALLING; adding LEVEL here gives both the source and flowing
            // fluids both properties, even though the source's amount ignores LEVEL.
            super.createFluidStateDefinition(b);
            b.add(LEVEL);
        }

        @Override public Fluid getFlowing() { return FLOWING; }
        @Override public Fluid getSource() { return STILL; }
        @Override public Item getBucket() { return CinderwoodItems.MIRE_BUCKET; }
        /**
         * Treating either fluid as the same lets source and flow merge instead of blocking each
         * other.
         */
        @Override public boolean isSame(Fluid fluid) { return fluid == STILL || fluid == FLOWING; }
        /**
         * Returning false means two sources never create a new source between them.
         */
        @Override protected boolean canConvertToSource(ServerLevel level) { return false; }
        @Override protected int getSlopeFindDistance(LevelReader level) { return 2; }
        /**
         * Each step outward loses 2 from the amount, so from a source at 8 the flow reaches 6, 4,
         * then 2 and stops.
         */
        @Override protected int getDropOff(LevelReader level) { return 2; }
        /**
         * 40 ticks between flow updates is two seconds at 20 ticks per second.
         */
        @Override public int getTickDelay(LevelReader level) { return 40; }
        @Override protected float getExplosionResistance() { return 100f; }

        // Other fluids never displace mire.
        @Override
        protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos,
                                            Fluid fluid, Direction direction) {
            return false;
        }

        @Override
        public boolean isSource(FluidState state) {
            return source;
        }

        @Override
        public int getAmount(FluidState state) {
            // A source always reports a full 8; flowing mire reads its LEVEL property.
            return source ? 8 : state.getValue(LEVEL);
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            // getLegacyLevel turns the fluid amount into the block's liquid level, so the placed
            // mire block matches the fluid state.
            return CinderwoodBlocks.MIRE.defaultBlockState()
                    .setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
        }

        @Override
        protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
            // Drops the items of the block that flowing mire is about to replace.
            Block.dropResources(state, level, pos, level.getBlockEntity(pos));
        }
    }
}
