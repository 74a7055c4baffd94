// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written for Valdeno: only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventDispatcher;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

/**
 * The server's level: a plain overworld, empty, built from y -64 to 319 with the sea at 63, day time 0,
 * clear weather and default game rules. tick() runs one server tick.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    // Particles reach the players within this distance.
    private static final double PARTICLE_RANGE = 32.0;
    // The server's view distance in chunks: no entity is tracked for a player farther than this.
    private static final int VIEW_DISTANCE = 10;

    private final GameRules gameRules = new GameRules();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<KnownStructure> structures = new ArrayList<>();
    private final GameEventDispatcher gameEventDispatcher = new GameEventDispatcher(this);
    // The players each entity is tracked for (as the chunk map keeps them), who see it on their client.
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private int clearWeatherTime;
    private int weatherTime;

    public ServerLevel() {
        super(OVERWORLD, false);
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * One tick: the clocks advance, the weather counts down, the block ticks and then the fluid ticks
     * that are due run, every entity ticks in the order it was added, the players each entity is seen
     * by are brought up to date, removed entities leave, and END_LEVEL_TICK fires.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        tickWeather();
        List<TickKey> due = takeDueTicks();
        for (TickKey tick : due) {
            if (tick.target instanceof Block block) runBlockTick(tick.pos, block);
        }
        for (TickKey tick : due) {
            if (tick.target instanceof Fluid fluid) runFluidTick(tick.pos, fluid);
        }
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        updateTracking();
        dropRemovedEntities();
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    // A block tick runs only if the block is still there.
    private void runBlockTick(BlockPos pos, Block block) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.tick(this, pos, random);
    }

    private void runFluidTick(BlockPos pos, Fluid fluid) {
        FluidState state = getFluidState(pos);
        if (state.is(fluid)) state.tick(this, pos, getBlockState(pos));
    }

    private void tickWeather() {
        if (clearWeatherTime > 0) clearWeatherTime--;
        if (weatherTime > 0 && --weatherTime == 0) {
            raining = false;
            thundering = false;
        }
    }

    /**
     * Sets the weather as the weather command does: rain (and thunder) for weatherTime ticks, after
     * which it clears; a weatherTime of 0 keeps it until it is set again.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        // A new player starts seeing what is near it; any other entity starts being seen.
        if (entity instanceof ServerPlayer) {
            updateTracking();
        } else {
            updateTracking(entity, players());
        }
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        Set<ServerPlayer> seers = seenBy.remove(entity);
        if (seers != null) seers.forEach(entity::stopSeenByPlayer);
    }

    /**
     * A player sees an entity while both are in the level and the entity is within its kind's tracking
     * range (in chunks, at most the view distance) of the player, measured across the ground.
     */
    private void updateTracking() {
        List<ServerPlayer> players = players();
        for (Entity entity : entityList()) updateTracking(entity, players);
    }

    private void updateTracking(Entity entity, List<ServerPlayer> players) {
        Set<ServerPlayer> seers = seenBy.computeIfAbsent(entity, e -> new LinkedHashSet<>());
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
        for (ServerPlayer player : List.copyOf(seers)) {
            if (!players.contains(player)) {
                seers.remove(player);
                entity.stopSeenByPlayer(player);
            }
        }
        for (ServerPlayer player : players) {
            if (player == entity) continue;
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            boolean near = !entity.isRemoved() && dx * dx + dz * dz <= range * range;
            if (near && seers.add(player)) {
                entity.startSeenByPlayer(player);
            } else if (!near && seers.remove(player)) {
                entity.stopSeenByPlayer(player);
            }
        }
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        gameEventDispatcher.post(event, pos, context);
    }

    /** Shows nothing; returns how many players are near enough to have seen the particles. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < PARTICLE_RANGE * PARTICLE_RANGE) seen++;
        }
        return seen;
    }

    // ---- structures ----

    /** Records that a structure stands at pos, for findNearestMapStructure (tests add them here). */
    public void addStructure(ResourceKey<Structure> structure, BlockPos pos) {
        structures.add(new KnownStructure(structure, pos.immutable()));
    }

    /**
     * The nearest recorded structure of one of the given kinds within radius chunks (on x and z) of
     * origin, or null. The stand-in keeps no explorer-map record, so skipKnownStructures changes nothing.
     */
    public BlockPos findNearestMapStructure(HolderSet<Structure> kinds, BlockPos origin, int radius,
                                           boolean skipKnownStructures) {
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (KnownStructure known : structures) {
            if (!isOneOf(known.structure(), kinds)) continue;
            int chunkDx = Math.abs((known.pos().getX() >> 4) - (origin.getX() >> 4));
            int chunkDz = Math.abs((known.pos().getZ() >> 4) - (origin.getZ() >> 4));
            if (chunkDx > radius || chunkDz > radius) continue;
            double dx = known.pos().getX() - origin.getX();
            double dz = known.pos().getZ() - origin.getZ();
            double distance = dx * dx + dz * dz;
            if (distance < best) {
                best = distance;
                nearest = known.pos();
            }
        }
        return nearest;
    }

    private static boolean isOneOf(ResourceKey<Structure> structure, HolderSet<Structure> kinds) {
        for (Holder<Structure> kind : kinds) {
            if (kind.unwrapKey().map(structure::equals).orElse(false)) return true;
        }
        return false;
    }

    private record KnownStructure(ResourceKey<Structure> structure, BlockPos pos) {}
}
