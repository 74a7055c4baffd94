/*
 * Defines and registers the programming station block and its item, and drives the block's state
 * from the server. Opening the station calls wake, which marks it AWAKE and schedules a tick. Each
 * tick checks whether a nearby player still has this station's menu open; if so it advances PHASE,
 * ages any redstone pulse and reschedules itself, otherwise it drops back to rest. pulse sets
 * POWERED and schedules a tick, and while POWERED the block emits signal 15; light level, client
 * particles and sounds follow these state values.
 */
package com.valdeno.automata;

import com.valdeno.ValdenoMod;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Estación de programación de autómatas: bloque con estado de redstone propio
 * y animación por ticks del servidor.
 */
public final class AutomatonContent {
    /**
     * Set by pulse and cleared by tick; drives both the redstone signal and the light level.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    /** Activa mientras un jugador cercano tiene abierta la interfaz. */
    public static final BooleanProperty AWAKE = BooleanProperty.create("awake");
    public static final EnumProperty<Direction> FACING =
        BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Animation frame, advanced by one on each operated tick and wrapped back to 0 after 3.
     */
    public static final IntegerProperty PHASE =
        IntegerProperty.create("phase", 0, 3);
    /** Edad del pulso de redstone; al pasar de 3 la señal se apaga. */
    public static final IntegerProperty PULSE_AGE =
        IntegerProperty.create("pulse_age", 0, 3);
    /**
     * Ticks between scheduled updates while awake; at 20 ticks per second, a little over three
     * updates a second.
     */
    private static final int ANIMATION_INTERVAL = 6;

    /**
     * The state properties above must already be set when this runs, because the Station
     * constructor builds its default state from them and static fields initialise in source order.
     * Light is 7 when awake, 6 when only powered, 2 at rest.
     */
    public static final Block STATION = Registry.register(
        BuiltInRegistries.BLOCK,
        ResourceKey.create(Registries.BLOCK, ValdenoMod.id("programming_station")),
        new Station(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
            .setId(ResourceKey.create(Registries.BLOCK,
                ValdenoMod.id("programming_station")))
            .strength(3.0f)
            .noOcclusion()
            .lightLevel(s -> s.getValue(AWAKE) ? 7
                : s.getValue(POWERED) ? 6 : 2)));

    /**
     * One shape for every state, in sixteenths of a block: four 2×2 legs up to 1.6, a body from
     * 1.6 to 10 inset 1.4 on each side, and a back panel from 10 to 14 spanning z 11.65–13.35; it
     * is returned whatever FACING is.
     */
    private static final VoxelShape STATION_SHAPE = Shapes.or(
        Block.box(2, 0, 2, 4, 1.6, 4),
        Block.box(12, 0, 2, 14, 1.6, 4),
        Block.box(2, 0, 12, 4, 1.6, 14),
        Block.box(12, 0, 12, 14, 1.6, 14),
        Block.box(1.4, 1.6, 1.4, 14.6, 10, 14.6),
        Block.box(2.1, 10, 11.65, 14, 14, 13.35));

    private AutomatonContent() {
    }

    static {
        // Runs after STATION is assigned, since static blocks and field initialisers run in source
        // order, so the BlockItem below wraps the registered block.
        ResourceKey<Item> stationItemKey = ResourceKey.create(Registries.ITEM,
            ValdenoMod.id("programming_station"));
        BlockItem stationItem = Registry.register(BuiltInRegistries.ITEM,
            stationItemKey,
            new BlockItem(STATION, new Item.Properties()
                .setId(stationItemKey)
                .useBlockDescriptionPrefix()) {
                    @Override
                    public void appendHoverText(ItemStack stack,
                                                TooltipContext context,
                                                TooltipDisplay display,
                                                Consumer<Component> tooltip,
                                                TooltipFlag flag) {
                        tooltip.accept(Component.literal("Mesa de Ensamblaje Ancestral")
                            .withStyle(ChatFormatting.GOLD));
                        tooltip.accept(Component.literal(
                            "Taller mecánico para forjar y configurar autómatas.")
                            .withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.literal(
                            "✔ Ensambla autómatas con 6 maderas y 4 estados de cobre.")
                            .withStyle(ChatFormatting.GREEN));
                        tooltip.accept(Component.literal(
                            "✔ Configura clases tácticas y rutinas redstone.")
                            .withStyle(ChatFormatting.GREEN));
                        tooltip.accept(Component.literal(
                            "▶ Colócala y haz clic derecho para abrir la interfaz.")
                            .withStyle(ChatFormatting.DARK_GRAY));
                    }
                });
        // Adds the block-to-item entry to Item.BY_BLOCK so lookups starting from the station block
        // find this item.
        stationItem.registerBlocks(Item.BY_BLOCK, stationItem);
    }

    public static void initialize() {
    }

    /** Emite un pulso de redstone breve con sonido y partículas. */
    public static void pulse(ServerLevel level, BlockPos pos) {
        // Does nothing unless the position still holds the station. On an idle station the tick 20
        // ticks later finds AWAKE false and takes the reset branch, so the signal lasts 20 ticks;
        // on an awake station the operated ticks age the pulse instead.
        BlockState state = level.getBlockState(pos);
        if (!state.is(STATION)) return;
        level.setBlock(pos, state.setValue(POWERED, true)
            .setValue(PULSE_AGE, 0), Block.UPDATE_ALL);
        level.scheduleTick(pos, STATION, 20);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.BLOCKS, 0.30F, 1.52F);
        level.sendParticles(ParticleTypes.END_ROD,
            pos.getX() + 0.5, pos.getY() + 0.78, pos.getZ() + 0.5, 3, 0.18, 0.12, 0.18, 0.01);
    }

    /** Activa la máquina porque alguien abrió su interfaz. */
    public static void wake(ServerLevel level, BlockPos pos) {
        // Returns early when already awake, so a second player opening the menu neither resets
        // PHASE nor schedules another tick.
        BlockState state = level.getBlockState(pos);
        if (!state.is(STATION) || state.getValue(AWAKE)) return;
        level.setBlock(pos, state.setValue(AWAKE, true).setValue(PHASE, 0),
            Block.UPDATE_ALL);
        level.scheduleTick(pos, STATION, ANIMATION_INTERVAL);
    }

    private static final class Station extends Block {
        Station(Properties props) {
            super(props);
            // Every state starts unpowered, asleep, at phase and pulse age 0, facing north until
            // placement sets FACING.
            registerDefaultState(stateDefinition.any()
                .setValue(POWERED, false)
                .setValue(AWAKE, false)
                .setValue(PHASE, 0)
                .setValue(PULSE_AGE, 0)
                .setValue(FACING, Direction.NORTH));
        }

        @Override protected VoxelShape getShape(BlockState state, BlockGetter world,
                                                BlockPos pos, CollisionContext context) {
            return STATION_SHAPE;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(POWERED, AWAKE, PHASE, PULSE_AGE, FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Opposite of the placer's horizontal look direction, so the front faces them: placed
            // while looking east, FACING becomes west.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override protected BlockState rotate(BlockState state, Rotation rotation) {
            return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        }

        @Override protected BlockState mirror(BlockState state, Mirror mirror) {
            return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level world,
                                                   BlockPos pos, Player player, BlockHitResult hit) {
            // Only the server changes state and opens the menu; SUCCESS is returned on both sides.
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ServerLevel level = serverPlayer.level();
                wake(level, pos);
                level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON,
                    SoundSource.BLOCKS, 0.37F, 0.95f);
                // The menu gets this position, which tick compares against stationPosition to find
                // who is operating this station.
                serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new AutomatonStationMenu(id, inv, pos),
                    Component.translatable("container.valdeno.programming_station")));
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
            // A player counts only while the station is AWAKE, their open menu is a station menu
            // for this exact position, and they stand within 8 blocks of the centre (squared
            // distance 64).
            boolean operated = false;
            if (state.getValue(AWAKE)) {
                Vec3 center = Vec3.atCenterOf(pos);
                for (ServerPlayer player : world.players()) {
                    if (player.containerMenu instanceof AutomatonStationMenu menu
                        && pos.equals(menu.stationPosition())
                        && player.distanceToSqr(center) <= 64.0D) {
                        operated = true;
                        break;
                    }
                }
            }
            if (operated) {
                // & 3 keeps the phase inside PHASE's 0–3 range: 3 becomes 0.
                BlockState next = state.setValue(PHASE,
                    (state.getValue(PHASE) + 1) & 3);
                // Ages 0, 1 and 2 step up by one per operated tick; the tick that finds age 3
                // clears POWERED and resets the age, so the pulse ends on the fourth such tick.
                if (state.getValue(POWERED)) {
                    int age = state.getValue(PULSE_AGE);
                    next = age >= 3
                        ? next.setValue(POWERED, false).setValue(PULSE_AGE, 0)
                        : next.setValue(PULSE_AGE, age + 1);
                }
                // UPDATE_ALL, which also notifies neighbours, is used only when POWERED changed so
                // surrounding redstone reacts; pure animation steps just send the new state to
                // clients.
                world.setBlock(pos, next, next.getValue(POWERED) != state.getValue(POWERED)
                    ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS);
                // Only this branch reschedules, so the tick chain stops once nobody operates the
                // station.
                world.scheduleTick(pos, STATION, ANIMATION_INTERVAL);
            } else if (state.getValue(AWAKE) || state.getValue(POWERED)) {
                // Nadie usa la estación: vuelve al estado de reposo.
                world.setBlock(pos, state.setValue(AWAKE, false).setValue(PHASE, 0)
                    .setValue(POWERED, false).setValue(PULSE_AGE, 0), Block.UPDATE_ALL);
                // Checks the old state, so the turn-off sound plays only when the station was
                // awake, not when an idle station's pulse ends.
                if (state.getValue(AWAKE)) {
                    world.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_OFF,
                        SoundSource.BLOCKS, 0.16F, 0.85f);
                }
            }
        }

        @Override
        public void animateTick(BlockState state, Level world, BlockPos pos, RandomSource random) {
            // Only while awake: each call has a 1 in 5 chance of an END_ROD particle near the top
            // and a 1 in 16 chance of a HAPPY_VILLAGER particle over the body.
            if (!state.getValue(AWAKE)) return;
            if (random.nextInt(5) == 0) {
                world.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.38D + random.nextDouble() * 0.24D,
                    pos.getY() + 0.91D + random.nextDouble() * 0.10D,
                    pos.getZ() + 0.44D + random.nextDouble() * 0.12D,
                    0.0D, 0.013D, 0.0D);
            }
            if (random.nextInt(16) == 0) {
                world.addParticle(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.22D + random.nextDouble() * 0.56D,
                    pos.getY() + 0.65D,
                    pos.getZ() + 0.20D + random.nextDouble() * 0.55D,
                    0.0D, 0.01D, 0.0D);
            }
        }

        // La estación emite señal 15 mientras está POWERED.
        @Override protected boolean isSignalSource(BlockState state) { return true; }
        /**
         * Same level toward every direction; isSignalSource returns true even when unpowered.
         */
        @Override protected int getSignal(BlockState state, BlockGetter world, BlockPos pos, Direction direction) {
            return state.getValue(POWERED) ? 15 : 0;
        }
    }
}
