// Stand-in for Minecraft's net.minecraft.world.level.Level, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain world: block states by packed position (absent means air), block entities, entities in the
 * order they were added, clocks, weather and the block and fluid ticks waiting to run. Everything
 * within the build height counts as loaded.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private static final int MAX_LIGHT = 15;

    private final boolean clientSide;
    private final int minY = -64;
    private final int maxY = 319;
    private final int seaLevel = 63;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    // Positions of blocks that give off light, with their light level.
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    // Waiting block and fluid ticks, at most one per position and block or fluid.
    private final Map<TickKey, Long> scheduledTicks = new LinkedHashMap<>();
    private long tickSequence;

    protected final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private DamageSources damageSources;
    private Holder<Biome> biome;
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    public RandomSource getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(difficulty);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        if (biome == null) biome = registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
        return biome;
    }

    // The whole level lies in one biome, plains unless a test sets another.
    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    // ---- blocks ----

    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    private boolean isOutsideBuildHeight(int y) {
        return y < minY || y > maxY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state == null ? air() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    /**
     * Sets the state, then keeps the block entity in step: one that belongs to the old block is told
     * (preRemoveSideEffects) and dropped, and a block that carries one gets a fresh one. The new state's
     * onPlace runs on the server. With UPDATE_NEIGHBORS, fluids beside the block are woken.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos at = pos.immutable();
        long key = at.asLong();
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(at, light);
        else lightSources.remove(at);

        BlockEntity present = blockEntities.get(key);
        if (present != null && !state.is(old.getBlock())) {
            if (!clientSide) present.preRemoveSideEffects(at, old);
            blockEntities.remove(key);
            present.setRemoved();
            present = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (present == null) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(key, created);
                }
            } else {
                present.setBlockState(state);
            }
        }
        if (!clientSide) state.onPlace(this, at, old, false);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) wakeFluidsBeside(at);
        return true;
    }

    // What a fluid's own block would do on a neighbour change: look again after its delay.
    private void wakeFluidsBeside(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos beside = pos.relative(direction);
            FluidState fluid = getFluidState(beside);
            if (!fluid.isEmpty()) scheduleTick(beside, fluid.getType(), fluid.getType().getTickDelay(this));
        }
    }

    /** Breaks the block (dropping its items when asked) and leaves its fluid, or air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = state.getFluidState();
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos));
        boolean changed = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
        if (changed) gameEvent(GameEvent.BLOCK_DESTROY, Vec3.atCenterOf(pos), GameEvent.Context.of(breaker, state));
        return changed;
    }

    // Comparators read a block's analog output when asked, so nothing is kept to refresh here.
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    // ---- scheduled ticks ----

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        schedule(new TickKey(pos.immutable(), block), delay);
    }

    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        schedule(new TickKey(pos.immutable(), fluid), delay);
    }

    // A tick already waiting for the same position and block (or fluid) keeps its time.
    private void schedule(TickKey key, int delay) {
        scheduledTicks.putIfAbsent(key, gameTime + Math.max(delay, 0));
    }

    /** Takes the ticks due by the current game time, in the order they fall due. */
    protected List<TickKey> takeDueTicks() {
        List<Map.Entry<TickKey, Long>> due = new ArrayList<>();
        Iterator<Map.Entry<TickKey, Long>> it = scheduledTicks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TickKey, Long> entry = it.next();
            if (entry.getValue() <= gameTime) {
                due.add(Map.entry(entry.getKey(), entry.getValue()));
                it.remove();
            }
        }
        due.sort(Comparator.comparingLong((Map.Entry<TickKey, Long> e) -> e.getValue())
                .thenComparingLong(e -> e.getKey().sequence));
        return due.stream().map(Map.Entry::getKey).toList();
    }

    /** A waiting tick: a block or a fluid at a position. */
    protected final class TickKey {
        public final BlockPos pos;
        // A Block or a Fluid.
        public final Object target;
        private final long sequence = tickSequence++;

        TickKey(BlockPos pos, Object target) {
            this.pos = pos;
            this.target = target;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof TickKey key && key.pos.equals(pos) && key.target == target;
        }

        @Override
        public int hashCode() {
            return pos.hashCode() * 31 + System.identityHashCode(target);
        }
    }

    // ---- time, weather, light ----

    public long getGameTime() {
        return gameTime;
    }

    // The overworld's clock; the stand-in's only level is the overworld.
    public long getOverworldClockTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    /** How much the sky light is dimmed, 0 (clear noon) to 11 (night); rain dims 3 more, thunder 5. */
    private int skyDarken() {
        long time = Math.floorMod(dayTime, 24000L);
        double darken;
        if (time < 12000L) darken = 0.0;
        else if (time < 13800L) darken = (time - 12000L) * 11.0 / 1800.0;
        else if (time < 22200L) darken = 11.0;
        else darken = (24000L - time) * 11.0 / 1800.0;
        if (raining) darken += thundering ? 5.0 : 3.0;
        return (int) Math.min(11.0, darken);
    }

    public boolean isDarkOutside() {
        return skyDarken() >= 4;
    }

    public boolean isBrightOutside() {
        return !isDarkOutside();
    }

    // Sky light is stopped by solid blocks and fluids (the motion-blocking heightmap).
    private static boolean blocksSky(BlockState state) {
        return state.blocksMotion() || !state.getFluidState().isEmpty();
    }

    // One above the topmost block of the column that stops sky light.
    private int skyTop(int x, int z) {
        for (int y = maxY; y >= minY; y--) {
            BlockState state = blocks.get(BlockPos.asLong(x, y, z));
            if (state != null && blocksSky(state)) return y + 1;
        }
        return minY;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= skyTop(pos.getX(), pos.getZ());
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos);
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(Math.max(skyLight(pos) - skyDarken(), 0), blockLight(pos));
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight(pos) : blockLight(pos);
    }

    /**
     * 15 under open sky. Elsewhere the light spreads in through blocks that do not occlude: 15 less
     * the steps to the nearest place that sees the sky.
     */
    private int skyLight(BlockPos pos) {
        if (canSeeSky(pos)) return MAX_LIGHT;
        if (getBlockState(pos).canOcclude()) return 0;
        Map<Long, Integer> tops = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(pos);
        seen.add(pos.asLong());
        for (int distance = 1; distance < MAX_LIGHT && !frontier.isEmpty(); distance++) {
            Deque<BlockPos> next = new ArrayDeque<>();
            for (BlockPos from : frontier) {
                for (Direction direction : Direction.values()) {
                    BlockPos to = from.relative(direction);
                    if (isOutsideBuildHeight(to.getY()) || !seen.add(to.asLong())) continue;
                    if (getBlockState(to).canOcclude()) continue;
                    int top = tops.computeIfAbsent(BlockPos.asLong(to.getX(), 0, to.getZ()), k -> skyTop(to.getX(), to.getZ()));
                    if (to.getY() >= top) return MAX_LIGHT - distance;
                    next.add(to);
                }
            }
            frontier = next;
        }
        return 0;
    }

    // The brightest light source's level less its distance in steps (walls are not counted).
    private int blockLight(BlockPos pos) {
        int light = 0;
        for (Map.Entry<BlockPos, Integer> source : lightSources.entrySet()) {
            light = Math.max(light, source.getValue() - source.getKey().distManhattan(pos));
        }
        return light;
    }

    // ---- entities ----

    /** Adds the entity (which already knows this level) at the end of the entity list. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        entities.add(entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {
    }

    /** Every entity still in the level, in the order they were added. */
    protected List<Entity> entityList() {
        return entities;
    }

    /** Drops the entities that were removed; each one dropped is passed to onEntityRemoved. */
    protected void dropRemovedEntities() {
        Iterator<Entity> it = entities.iterator();
        while (it.hasNext()) {
            Entity entity = it.next();
            if (!entity.isRemoved()) continue;
            it.remove();
            entitiesByUuid.remove(entity.getUUID());
            entitiesById.remove(entity.getId());
            onEntityRemoved(entity);
        }
    }

    protected void onEntityRemoved(Entity entity) {
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || !type.isInstance(entity)) continue;
            T typed = type.cast(entity);
            if (entity.getBoundingBox().intersects(box) && filter.test(typed)) found.add(typed);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity == except || entity.isRemoved()) continue;
            if (entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    // With creativePlayers, creative players are skipped too; spectators always are.
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance, entity -> entity instanceof Player player
                && !player.isSpectator() && !(creativePlayers && player.isCreative()));
    }

    // A negative distance means no limit.
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            if (player.isRemoved() || filter != null && !filter.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        entity.handleEntityEvent(event);
    }

    // ---- game events ----

    // Only a server level has listeners to tell.
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    // ---- collision and rays ----

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** No block's collision shape and no solid entity (canBeCollidedWith) overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        if (!getBlockCollisions(entity, box).isEmpty()) return false;
        for (Entity other : entities) {
            if (other == entity || other.isRemoved()) continue;
            if (other.canBeCollidedWith(entity) && other.getBoundingBox().intersects(box)) return false;
        }
        return true;
    }

    /** The collision shapes, placed in the world, of the blocks that overlap the box. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> shapes = new ArrayList<>();
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = Math.max(y0, minY); y <= Math.min(y1, maxY); y++) {
                    BlockState state = blocks.get(BlockPos.asLong(x, y, z));
                    if (state == null) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = state.getCollisionShape(this, pos, context);
                    if (shape.isEmpty()) continue;
                    VoxelShape placed = shape.move(x, y, z);
                    for (AABB part : placed.toAabbs()) {
                        if (part.intersects(box)) {
                            shapes.add(placed);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    /** Marches along the ray block by block and stops at the first shape the context counts. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) break;
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, facing(dx, dy, dz).getOpposite(), BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = blocks.get(pos.asLong());
        if (state == null) return null;
        return context.getBlockShape(state, this, pos).clip(from, to, pos);
    }

    // The direction the vector points most along.
    private static Direction facing(double dx, double dy, double dz) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = dx * direction.getStepX() + dy * direction.getStepY() + dz * direction.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    // ---- what only a client shows ----

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
