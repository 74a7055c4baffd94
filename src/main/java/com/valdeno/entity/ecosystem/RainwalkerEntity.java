/*
 * Runs a large rain-bound creature on the server. Each ecosystem tick walks a priority chain, and
 * any stage can claim the tick and return early: an active stomp, then a lightning reaction, then
 * the dryness despawn and rain blessing, then spider hunting, fleeing, food, watching players and
 * wandering. The synced climate is chosen once from the biome and clamped whenever it is read.
 * Damage feeds the same counters: a spider's hit makes it the hunt target, while three other hits
 * inside the attack window start a defensive stomp. Saves keep only climate, dryness and stomp
 * cooldown.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.entity.ecosystem.system.EcosystemSignals;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** The storm-treader: wanders the rain, idles in the open, watches players, and stomps spiders. */
public final class RainwalkerEntity extends EcosystemCreatureEntity {
    /**
     * Synced climate ordinal, where -1 means not chosen yet; initializeClimate and the save loader
     * both depend on that marker.
     */
    private static final EntityDataAccessor<Integer> CLIMATE = SynchedEntityData.defineId(
            RainwalkerEntity.class, EntityDataSerializers.INT);
    private static final int THUNDER_CLIP_TICKS = 52;
    private static final int LIGHTNING_EFFECT_TICKS = 100;
    private static final int STOMP_CLIP_TICKS = 40;
    /**
     * The impact frame: with a 40-tick clip, the stomp lands when stompTicks falls to 40 - 24 =
     * 16, which is the 24th tick after it starts.
     */
    private static final int STOMP_CONTACT_TICKS = 24;
    private static final int OBSERVE_CLIP_TICKS = 72;
    private static final int SPIDER_SCAN_RANGE = 12;
    private static final int SPIDER_STOMP_COOLDOWN = 65;
    /**
     * Kept squared so it compares directly with distanceToSqr; 3.25 squared is 10.5625, so reach
     * is a little over three blocks.
     */
    private static final double STOMP_REACH_SQUARED = 3.25 * 3.25;
    private static final float SPIDER_STOMP_DAMAGE = 18.0f;

    /**
     * Ticks left in which hits count toward a defensive stomp; when it runs out, attacks is reset
     * to zero.
     */
    private int attackWindow;
    private int attacks;
    private int stompCooldown;
    private int stompTicks;
    private int lightningTicks;
    /**
     * Counts non-raining ticks in a row, capped at 24000, and drops to 0 on any raining tick.
     */
    private int dryTicks;
    /**
     * Starts at 40, so a new walker waits a little before its first observe pose.
     */
    private int observationCooldown = 40;
    private int rainBlessingTicks = 240;
    private net.minecraft.world.entity.monster.spider.Spider huntedSpider;
    private net.minecraft.world.entity.Entity defensiveAttacker;
    /**
     * Failed path attempts in a row toward the hunted spider; the third one abandons the hunt.
     */
    private int blockedSpiderPaths;
    private int spiderScanCooldown;
    private Player watchedPlayer;

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLIMATE, -1);
    }

    /**
     * Clamping to 0..2 makes the unset value -1 read as TEMPERATE (ordinal 0) until a climate is
     * chosen.
     */
    public Climate getClimate() { return Climate.values()[Mth.clamp(entityData.get(CLIMATE), 0, 2)]; }

    /**
     * Matches only the path of the biome key and ignores its namespace; a holder with no key gives
     * an empty path and falls through to TEMPERATE.
     */
    public static Climate climateFor(Holder<Biome> biome) {
        String path = biome.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        if (Set.of("taiga", "old_growth_spruce_taiga", "old_growth_pine_taiga", "snowy_taiga",
                "snowy_plains", "ice_spikes", "grove", "snowy_slopes", "jagged_peaks", "frozen_peaks").contains(path)) return Climate.COLD;
        if (Set.of("jungle", "bamboo_jungle", "sparse_jungle", "swamp", "mangrove_swamp",
                "savanna", "savanna_plateau", "desert", "badlands", "wooded_badlands", "eroded_badlands").contains(path)) return Climate.WARM;
        return Climate.TEMPERATE;
    }

    /**
     * Writes only while the value is unset, so a climate loaded from a save or set earlier is kept
     * even after the walker moves into another biome.
     */
    public void initializeClimate() {
        if (entityData.get(CLIMATE) < 0) entityData.set(CLIMATE, climateFor(level().getBiome(blockPosition())).ordinal());
    }

    /**
     * Takes a plain Entity so it can serve as the player predicate for getNearestPlayer.
     */
    static boolean observablePlayer(net.minecraft.world.entity.Entity player) {
        return player.isAlive() && !player.isRemoved() && !player.isSpectator();
    }

    /**
     * Drops the current target if it dies, leaves the level or goes past 12 blocks; line of sight
     * is rechecked only every 5th tick. A new target is found only when scan is true and a player
     * is within 8 blocks, so the gap between 8 and 12 keeps the gaze from flickering at the edge.
     * Returns true while a player is being looked at.
     */
    boolean updatePlayerGaze(ServerLevel world, boolean scan) {
        if (watchedPlayer != null && (!observablePlayer(watchedPlayer) || watchedPlayer.level() != world
                || distanceToSqr(watchedPlayer) > 12 * 12 || tickCount % 5 == 0 && !hasLineOfSight(watchedPlayer))) watchedPlayer = null;
        if (scan && watchedPlayer == null) {
            Player nearest = world.getNearestPlayer(getX(), getY(), getZ(), 8, RainwalkerEntity::observablePlayer);
            if (nearest != null && hasLineOfSight(nearest)) watchedPlayer = nearest;
        }
        if (watchedPlayer == null) return false;
        lookControl.setLookAt(watchedPlayer, 12f, 10f);
        return true;
    }

    public RainwalkerEntity(EntityType<? extends RainwalkerEntity> type, Level world) { super(type, world); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 60).add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8).add(Attributes.FOLLOW_RANGE, 24).add(Attributes.SCALE, 1.4);
    }

    @Override public String assetName() { return "rainwalker"; }
    public int getDryTicks() { return dryTicks; }
    public int getStompCooldown() { return stompCooldown; }

    /**
     * Restarts the 100-tick lightning countdown even if one is already running. During a stomp the
     * thunder pose is held back, and the stomp's final tick plays it instead. On a server it also
     * sends a THUNDER signal with the values 10 and 80.
     */
    public void lightningNearby() {
        lightningTicks = LIGHTNING_EFFECT_TICKS;
        brightness(1f);
        if (stompTicks == 0) pose("thunder_reaction", THUNDER_CLIP_TICKS);
        if (level() instanceof ServerLevel serverLevel)
            EcosystemSignals.emit(serverLevel, this, EcosystemSignals.Type.THUNDER, position(), 10, 80);
    }

    /**
     * Left empty, so signals from other creatures do not change this one's behaviour.
     */
    @Override public void receiveEcosystemSignal(EcosystemSignals.Signal signal) {}

    @Override protected boolean canRoam() {
        return super.canRoam() && lightningTicks == 0 && stompTicks == 0 && huntedSpider == null;
    }

    /**
     * Changes only the animation name shown; the eco pose itself stays "idle".
     */
    @Override public String animationName() {
        return getEcoPose().equals("idle") && level().isRaining() ? "rain_idle" : super.animationName();
    }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Feeding is refused while fleeing, stomping or reacting to lightning.
        return foodAttraction.feed(this, player, hand, dangerTicks == 0 && stompTicks == 0 && lightningTicks == 0);
    }

    @Override protected void ecosystemTick(ServerLevel world, boolean sense) {
        initializeClimate();
        // Both cooldowns keep counting down during a stomp. The timers handled further down, such
        // as attackWindow and observationCooldown, pause because of the early return.
        if (stompCooldown > 0) stompCooldown--;
        if (spiderScanCooldown > 0) spiderScanCooldown--;
        if (stompTicks > 0) {
            // The impact lands at the contact frame of the stomp clip.
            if (--stompTicks == STOMP_CLIP_TICKS - STOMP_CONTACT_TICKS) stomp(world);
            freeze();
            // On the last stomp tick the defensive target is cleared. If lightning arrived during
            // the stomp, its thunder reaction plays now.
            if (stompTicks == 0) {
                defensiveAttacker = null;
                if (lightningTicks > 0) pose("thunder_reaction", THUNDER_CLIP_TICKS); else pose("idle", 0);
            }
            return;
        }
        if (attackWindow > 0 && --attackWindow == 0) attacks = 0;
        if (observationCooldown > 0) observationCooldown--;
        if (lightningTicks > 0) {
            lightningTicks--; freeze();
            // At 100 - 52 = 48 ticks left the thunder clip is over, and rain_idle fills the
            // remaining 48 ticks.
            if (lightningTicks == LIGHTNING_EFFECT_TICKS - THUNDER_CLIP_TICKS) pose("rain_idle", LIGHTNING_EFFECT_TICKS - THUNDER_CLIP_TICKS);
            if (lightningTicks == 0) { brightness(0.7f); pose("idle", 0); }
            return;
        }
        brightness(0.7f);
        dryTicks = world.isRaining() ? 0 : Math.min(24_000, dryTicks + 1);
        // Despawn is checked only on sense ticks, after 1200 dry ticks, and is skipped for named
        // or persistent walkers or when any player is within 64 blocks.
        if (sense && dryTicks >= 1_200 && !hasCustomName() && !isPersistenceRequired()
                && world.getNearestPlayer(this, 64) == null) { discard(); return; }
        // The blessing timer only counts down while rain falls on the walker's own block, firing
        // every 240 to 339 ticks. It resets to 240 only when the whole world stops raining; while
        // the walker is under cover in rain, the timer just holds.
        if (world.isRainingAt(blockPosition()) && --rainBlessingTicks <= 0) {
            rainBlessingTicks = 240 + random.nextInt(100); blessRainGarden(world);
        } else if (!world.isRaining()) rainBlessingTicks = 240;
        // The target is rechecked on sense ticks or while a hunt is running. A new spider is
        // searched for only on sense ticks, when the scan cooldown is clear and it is raining.
        if (sense || huntedSpider != null) {
            if (!validSpiderTarget(huntedSpider)) { huntedSpider = null; blockedSpiderPaths = 0; }
            if (huntedSpider == null && sense && spiderScanCooldown == 0 && world.isRaining()) huntedSpider = findSpider(world);
        }
        // A hunt claims the whole tick even while the spider is out of reach, so fleeing, food,
        // gaze and wandering are all skipped until it ends.
        if (world.isRaining() && huntedSpider != null && dangerTicks == 0) {
            if (distanceToSqr(huntedSpider) <= STOMP_REACH_SQUARED
                    && Math.abs(huntedSpider.getY() - getY()) <= 2 && hasLineOfSight(huntedSpider)) {
                navigation.stop(); lookControl.setLookAt(huntedSpider, 25f, 20f);
                if (stompCooldown == 0 && onGround()) beginSpiderStomp();
            } else if (tickCount % 15 == 0) {
                Path path = navigation.createPath(huntedSpider, 0);
                if (path != null && path.canReach() && navigation.moveTo(path, 1.15)) blockedSpiderPaths = 0;
                else if (++blockedSpiderPaths >= 3) {
                    huntedSpider = null; navigation.stop(); moveControl.setWait(); blockedSpiderPaths = 0; spiderScanCooldown = 100;
                }
            }
            return;
        }
        if (dangerTicks > 0) {
            if (!getEcoPose().equals("idle")) pose("idle", 0);
            flee(1.05); return;
        }
        // Food is only considered in the idle or observe pose; if food claims the tick, the pose
        // goes back to idle.
        if (foodAttraction.tick(world, this, dangerTicks == 0 && (getEcoPose().equals("idle") || getEcoPose().equals("observe")), 0.85, p -> true)) {
            pose("idle", 0); return;
        }
        // The gaze is updated every tick, but new players are only picked up on sense ticks.
        boolean watching = updatePlayerGaze(world, sense);
        if (!getEcoPose().equals("observe")) {
            if (sense && observationCooldown == 0 && watching) {
                pose("observe", OBSERVE_CLIP_TICKS); observationCooldown = 400;
            } else if (sense && navigation.isDone() && pathCooldown == 0) {
                // dryTicks above 0 means it is not raining now. In that case a player within 32
                // blocks makes the walker head 14 blocks away from them; otherwise it picks a spot
                // scored by moisture.
                Player player = dryTicks > 0 ? world.getNearestPlayer(this, 32) : null;
                Vec3 target = player != null ? LandRandomPos.getPosAway(this, 14, 3, player.position())
                        : LandRandomPos.getPos(this, 12, 3, p -> moisture(world, p));
                if (walkTo(target, 0.7)) pathCooldown = 80 + random.nextInt(40);
            }
        } else { freeze(); if (poseTicks == 0 || !watching) pose("idle", 0); }
    }

    /**
     * Example: rain at pos (3), dirt below (3), fluid under one horizontal neighbour (4) and a
     * flower beside it (2) give a score of 12. Each of the four sides can add both of its bonuses.
     */
    private static double moisture(ServerLevel world, BlockPos pos) {
        BlockState ground = world.getBlockState(pos.below());
        double score = world.isRainingAt(pos) ? 3 : 0;
        if (ground.is(BlockTags.DIRT) || ground.is(Blocks.MOSS_BLOCK)) score += 3;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!world.getFluidState(pos.relative(d).below()).isEmpty()) score += 4;
            if (world.getBlockState(pos.relative(d)).is(BlockTags.FLOWERS)) score += 2;
        }
        return score;
    }

    private boolean validSpiderTarget(net.minecraft.world.entity.monster.spider.Spider spider) {
        return spider != null && spider.isAlive() && !spider.isSpectator()
                && distanceToSqr(spider) <= 288.0
                && Math.abs(spider.getY() - getY()) <= 4;
    }

    private net.minecraft.world.entity.monster.spider.Spider findSpider(ServerLevel world) {
        net.minecraft.world.entity.monster.spider.Spider best = null;
        // Starting at 144 rejects spiders in the box corners that are more than 12 blocks away in
        // a straight line. A strict less-than means the first of two equally close spiders wins.
        double bestDistance = SPIDER_SCAN_RANGE * SPIDER_SCAN_RANGE;
        for (net.minecraft.world.entity.monster.spider.Spider candidate : world.getEntitiesOfClass(
                net.minecraft.world.entity.monster.spider.Spider.class,
                getBoundingBox().inflate(SPIDER_SCAN_RANGE, 4, SPIDER_SCAN_RANGE), net.minecraft.world.entity.Entity::isAlive)) {
            double distance = distanceToSqr(candidate);
            if (distance < bestDistance && Math.abs(candidate.getY() - getY()) <= 3 && hasLineOfSight(candidate)) {
                bestDistance = distance; best = candidate;
            }
        }
        return best;
    }

    private void beginSpiderStomp() {
        // Clearing defensiveAttacker means the stomp pushes only spiders. The 65-tick cooldown
        // keeps counting during the 40-tick clip, so 25 ticks remain when the stomp ends.
        navigation.stop(); defensiveAttacker = null; stompCooldown = SPIDER_STOMP_COOLDOWN;
        stompTicks = STOMP_CLIP_TICKS; pose("stomp", STOMP_CLIP_TICKS);
    }

    private void blessRainGarden(ServerLevel world) {
        world.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1f, 1.2f);
        world.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.3, getZ(), 12, 0.5, 0.2, 0.5, 0.1);
        // Growth needs mobGriefing. Up to 12 random spots within ±5 blocks sideways and -1..+1
        // vertically are tried, and the first crop that can grow gains exactly one age stage.
        if (world.getGameRules().get(GameRules.MOB_GRIEFING)) for (int attempt = 0; attempt < 12; attempt++) {
            BlockPos pos = blockPosition().offset(random.nextInt(11) - 5, random.nextInt(3) - 1, random.nextInt(11) - 5);
            if (!world.isLoaded(pos)) continue;
            BlockState state = world.getBlockState(pos);
            if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)
                    && crop.isValidBonemealTarget(world, pos, state, BonemealSource.MOB)) {
                // UPDATE_CLIENTS sends the new state to clients without notifying neighbouring
                // blocks.
                world.setBlock(pos, crop.getStateForAge(crop.getAge(state) + 1), Block.UPDATE_CLIENTS);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.65, pos.getZ() + 0.5, 5, 0.3, 0.2, 0.3, 0.01);
                break;
            }
        }
        // Heals hurt, visible lantern snails within 5 blocks by 1 health each blessing; the deer
        // loop below does the same.
        for (LanternSnailEntity snail : world.getEntitiesOfClass(LanternSnailEntity.class, getBoundingBox().inflate(5),
                candidate -> candidate.isAlive() && candidate.getHealth() < candidate.getMaxHealth() && hasLineOfSight(candidate)))
            snail.heal(1f);
        for (BurrowDeerEntity deer : world.getEntitiesOfClass(BurrowDeerEntity.class, getBoundingBox().inflate(5),
                candidate -> candidate.isAlive() && candidate.getHealth() < candidate.getMaxHealth() && hasLineOfSight(candidate)))
            deer.heal(1f);
        world.sendParticles(ParticleTypes.DRIPPING_WATER, getX(), getY() + getBbHeight() * 0.65, getZ(), 5, 0.6, 0.2, 0.6, 0.01);
    }

    private void stomp(ServerLevel world) {
        playSound(SoundEvents.IRON_GOLEM_ATTACK, 0.8f, 0.65f);
        world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                world.getBlockState(blockPosition().below())),
                getX(), getY() + 0.1, getZ(), 24, 1.6, 0.1, 1.6, 0.05);
        for (net.minecraft.world.entity.monster.spider.Spider spider : world.getEntitiesOfClass(
                net.minecraft.world.entity.monster.spider.Spider.class, getBoundingBox().inflate(3.3, 2, 3.3),
                net.minecraft.world.entity.Entity::isAlive)) {
            // Knockback is applied only when the hurt call reports that damage landed. The
            // direction passed runs from the spider toward the walker, which pushes the spider
            // away.
            if (distanceToSqr(spider) <= STOMP_REACH_SQUARED && Math.abs(spider.getY() - getY()) <= 2
                    && hasLineOfSight(spider) && spider.hurtServer(world, world.damageSources().mobAttack(this), SPIDER_STOMP_DAMAGE)) {
                spider.knockback(0.8, getX() - spider.getX(), getZ() - spider.getZ(), damageSources().mobAttack(this), 0.0f);
                spider.needsSync = true;
            }
        }
        // A defensive stomp pushes its attacker back without dealing damage, within 4 blocks (16
        // squared). Spiders are left out because the loop above already handles them.
        if (defensiveAttacker instanceof LivingEntity target && target.isAlive()
                && distanceToSqr(target) <= 16 && hasLineOfSight(target)
                && !(target instanceof net.minecraft.world.entity.monster.spider.Spider)) {
            target.knockback(0.9, getX() - target.getX(), getZ() - target.getZ(), damageSources().mobAttack(this), 0.0f);
            target.needsSync = true;
        }
    }

    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        boolean hit = super.hurtServer(world, source, amount);
        if (!hit || !isAlive()) return hit;
        net.minecraft.world.entity.Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        // A spider's hit cancels fleeing and makes that spider the hunt target, stomping at once
        // if it is in reach; it returns true without counting toward the defensive stomp.
        if (attacker instanceof net.minecraft.world.entity.monster.spider.Spider spider) {
            huntedSpider = spider; dangerTicks = 0;
            if (stompCooldown == 0 && stompTicks == 0 && onGround() && distanceToSqr(spider) <= STOMP_REACH_SQUARED
                    && hasLineOfSight(spider)) beginSpiderStomp();
            return true;
        }
        onDanger(attacker == null ? position() : attacker.position(), 160);
        pathCooldown = 0;
        // The count restarts only when the previous window has already run out. Example: hits at
        // ticks 0, 100 and 200 each renew the 160-tick window, so the third hit starts a stomp
        // with a 400-tick cooldown.
        if (attackWindow == 0) attacks = 0;
        attackWindow = 160;
        if (++attacks >= 3 && stompCooldown == 0 && lightningTicks == 0) {
            defensiveAttacker = attacker; stompCooldown = 400; stompTicks = STOMP_CLIP_TICKS;
            attacks = 0; pose("stomp", STOMP_CLIP_TICKS);
        }
        return hit;
    }

    public boolean checkSpawnRules(LevelAccessor world, EntitySpawnReason reason) {
        // Non-natural spawns are always allowed; natural ones need a server-backed accessor and
        // rain on the spawn block.
        return reason != EntitySpawnReason.NATURAL
                || world instanceof ServerLevelAccessor server && server.getLevel().isRainingAt(blockPosition());
    }

    public boolean requiresCustomPersistence() { return true; }

    @Override protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putInt("RainwalkerClimate", entityData.get(CLIMATE));
        view.putInt("DryTicks", dryTicks); view.putInt("StompCooldown", stompCooldown);
    }

    @Override protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        // -1 stays allowed so an unset climate is chosen from the biome on the next tick.
        // Out-of-range saved values are clamped instead of rejected.
        entityData.set(CLIMATE, Mth.clamp(view.getIntOr("RainwalkerClimate", -1), -1, 2));
        dryTicks = Mth.clamp(view.getIntOr("DryTicks", 0), 0, 24_000);
        stompCooldown = Mth.clamp(view.getIntOr("StompCooldown", 0), 0, 400);
        // Targets, scan state and the poses tied to running timers are not saved, so they start
        // fresh on load.
        huntedSpider = null; defensiveAttacker = null; blockedSpiderPaths = 0; spiderScanCooldown = 0;
        rainBlessingTicks = 240;
        if (Set.of("rain_idle", "observe", "stomp", "thunder_reaction").contains(getEcoPose())) pose("idle", 0);
    }

    public enum Climate {
        TEMPERATE(0xffffffff), COLD(0xffdce9ff), WARM(0xffffd6a0);
        public final int tint;
        Climate(int tint) { this.tint = tint; }
    }
}
