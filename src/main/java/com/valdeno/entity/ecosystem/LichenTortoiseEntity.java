/*
 * Runs a slow ground creature's server-side behaviour. Each ecosystemTick counts down its
 * cooldowns, scans for danger, then runs exactly one branch chosen by the current pose string, so
 * poses chain into each other through timers. Feeding through mobInteract raises food reserve and
 * trust toward one remembered player. Stored food gates resting, and long rests grow a shearable
 * lichen patch and sometimes turn nearby dirt or grass into moss. Food, trust, friend, rest count,
 * cooldowns and the patch flag persist through save data and are clamped on load.
 */
package com.valdeno.entity.ecosystem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class LichenTortoiseEntity extends EcosystemCreatureEntity {
    /**
     * Lichen patch flag kept in synched entity data; set in the rest branch, cleared by shearing,
     * and restored from save.
     */
    private static final EntityDataAccessor<Boolean> PATCH = SynchedEntityData.defineId(LichenTortoiseEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * 20 ticks per second times 9, so 180 ticks; used both as the rest pose length and as the
     * restTimer threshold that may end a rest.
     */
    private static final int REST_TICKS = 20 * 9;
    /**
     * Stored portions, 0 to 4. Zero blocks resting and allows despawning; one unit is spent after
     * a full rest when restedTotal is a multiple of 400.
     */
    private int foodReserve;
    private int feedingCooldown;
    private int restTimer;
    /**
     * Ticks until a patch may grow; starts at 600 and is set to 4800 (240 seconds) after shearing.
     */
    private int patchCooldown = 600;
    /**
     * Ticks until the next moss attempt: growMoss sets 2400 on success, 1600 when enough moss is
     * already near, 400 when every trial fails; the constructor adds 0 to 399.
     */
    private int gardenCooldown = 800;
    /**
     * Ticks spent resting since the last shearing, kept across separate rests; patch growth needs
     * 500, moss is tried every 160, food is spent at multiples of 400.
     */
    private int restedTotal;
    private int growCount;
    /**
     * Countdown of the 64-tick hide pose before it turns into hidden.
     */
    private int hideTicks;
    /**
     * Last player who fed it; a feed from anyone else replaces it and resets trust to 0.
     */
    private UUID friend;
    /**
     * Ranges 0 to 10: plus 1 per feed, minus 3 when the friend hurts it; 5 or more unlocks the
     * sneak reward, and each point shortens the danger reaction by 5, up to 40.
     */
    private int trust;
    /**
     * Limits seekDampRest to one search every 80 ticks.
     */
    private int habitatCooldown;
    /**
     * Lets the hurt pose replay at most once per 100 ticks.
     */
    private int hurtReactionCooldown;

    public LichenTortoiseEntity(EntityType<? extends LichenTortoiseEntity> type, Level level) { super(type, level); gardenCooldown += random.nextInt(400); }
    public static AttributeSupplier.Builder createAttributes() { return createMobAttributes().add(Attributes.MAX_HEALTH, 16.0).add(Attributes.MOVEMENT_SPEED, 0.12).add(Attributes.FOLLOW_RANGE, 12.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.5); }
    @Override public String assetName() { return "lichen_tortoise"; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(PATCH, false); }
    public boolean isResting() { return getEcoPose().equals("rest"); }
    public boolean isSheltered() { return getEcoPose().equals("hidden") || getEcoPose().equals("hide"); }
    public boolean hasLichenPatch() { return entityData.get(PATCH); }
    /**
     * Despawns only with no friend, no stored food and no patch, so a fed or tended tortoise
     * stays.
     */
    public boolean removeWhenFarAway(double distanceSquared) { return friend == null && foodReserve == 0 && !hasLichenPatch(); }
    /**
     * Rain idle is chosen only while idle and rained on; a dead entity always reports death.
     */
    @Override public String animationName() { if (!isAlive()) return "death"; return getEcoPose().equals("idle") && level().isRainingAt(blockPosition()) ? "rain_idle" : super.animationName(); }
    private boolean damp(ServerLevel world) { return damp(world, blockPosition()); }
    /**
     * Damp means rain at the position, mud directly beneath, or any fluid two blocks away in one
     * of the four horizontal directions; an unloaded chunk at the position or below counts as dry,
     * so unloaded blocks are not read.
     */
    private boolean damp(ServerLevel world, BlockPos pos) { if (!world.hasChunkAt(pos) || !world.hasChunkAt(pos.below())) return false; if (world.isRainingAt(pos) || world.getBlockState(pos.below()).is(Blocks.MUD)) return true; for (Direction direction : Direction.Plane.HORIZONTAL) { BlockPos at = pos.relative(direction, 2); if (world.hasChunkAt(at) && !world.getFluidState(at).isEmpty()) return true; } return false; }
    private boolean safeSoil(ServerLevel world) { return safeSoil(world, blockPosition()); }
    /**
     * True only for the dirt tag, grass, podzol, mycelium, mud or moss under the position; an
     * unloaded chunk below counts as unsafe.
     */
    private boolean safeSoil(ServerLevel world, BlockPos pos) { if (!world.hasChunkAt(pos.below())) return false; BlockState floor = world.getBlockState(pos.below()); return floor.is(net.minecraft.tags.BlockTags.DIRT) || floor.is(Blocks.GRASS_BLOCK) || floor.is(Blocks.PODZOL) || floor.is(Blocks.MYCELIUM) || floor.is(Blocks.MUD) || floor.is(Blocks.MOSS_BLOCK); }
    /**
     * Returns true only when it started walking somewhere new. It needs stored food, no habitat or
     * path cooldown and an idle navigator; the 80-tick cooldown is set before the current-spot
     * check, so an already damp, safe spot also waits. Up to four random land positions within 6
     * blocks horizontally and 2 vertically are tried, taking the first that is safe soil, damp and
     * accepted by walkTo.
     */
    private boolean seekDampRest(ServerLevel world) { if (foodReserve == 0 || habitatCooldown > 0 || pathCooldown > 0 || !navigation.isDone()) return false; habitatCooldown = 80; if (damp(world) && safeSoil(world)) return false; for (int attempt = 0; attempt < 4; attempt++) { Vec3 candidate = LandRandomPos.getPos(this, 6, 2); if (candidate != null) { BlockPos at = BlockPos.containing(candidate); if (safeSoil(world, at) && damp(world, at) && walkTo(candidate, 0.65)) return true; } } return false; }

    /**
     * While peeking or emerging with a known danger, stares half a block above the danger point
     * and ignores players; otherwise faces the nearest living, non-spectator player within 5
     * blocks that it can see.
     */
    private void observe(ServerLevel world) { if (danger != null && (getEcoPose().equals("peek") || getEcoPose().equals("emerge"))) { getLookControl().setLookAt(danger.x, danger.y + 0.5, danger.z, 12.0F, 10.0F); return; } Player visitor = world.getNearestPlayer(getX(), getY(), getZ(), 5.0, p -> p.isAlive() && !p.isSpectator() && hasLineOfSight(p)); if (visitor != null) getLookControl().setLookAt(visitor, 12.0F, 10.0F); }

    /**
     * Refuses food in danger, with four units stored, or while hiding, hidden, peeking, emerging,
     * hurt, eating or chewing; used both for hand feeding and for following held food.
     */
    private boolean canAcceptFood() {
        String state = getEcoPose();
        return isAlive() && dangerTicks == 0 && foodReserve < 4 && !isSheltered() && !state.equals("peek") && !state.equals("emerge") && !state.equals("hurt") && !state.equals("eat") && !state.equals("chew");
    }

    /**
     * Cooldowns count down on every call, while threat scans, looking and path choices run only
     * when sense is true. With no pose busy and no food being followed, it first tries
     * seekDampRest, then a 1-in-4 rest on damp safe soil, a 1-in-12 sniff (84 ticks) or look
     * (160), or a 1-in-3 walk within 5 blocks.
     */
    @Override protected void ecosystemTick(ServerLevel world, boolean sense) {
        if (feedingCooldown > 0) feedingCooldown--; if (patchCooldown > 0) patchCooldown--; if (gardenCooldown > 0) gardenCooldown--; if (habitatCooldown > 0) habitatCooldown--; if (hurtReactionCooldown > 0) hurtReactionCooldown--;
        // Three danger sources: any threat nearbyThreat finds within 4 blocks, the first alerted
        // living Stoneback within 5 blocks (the break keeps it to one), and a sprinting non-friend
        // player within 3.5 blocks for whom holdsFood is false.
        if (sense) { Vec3 threat = nearbyThreat(world, 4.0); if (threat != null) onDanger(threat, 100); for (StonebackEntity guardian : world.getEntitiesOfClass(StonebackEntity.class, getBoundingBox().inflate(5.0), g -> g.isAlive() && g.isAlerted())) { onDanger(guardian.position(), 110); break; } Player player = world.getNearestPlayer(getX(), getY(), getZ(), 3.5, p -> !p.isSpectator()); if (player != null && !player.getUUID().equals(friend) && !foodAttraction.holdsFood(player) && player.isSprinting()) onDanger(player.position(), 100); }
        boolean rainfall = world.isRainingAt(blockPosition()); brightness(rainfall ? 0.87F : 0.38F);
        if (rainfall && tickCount % 90 == 0) world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.6, getZ(), 2, 0.18, 0.08, 0.18, 0.0);
        String currentPose = getEcoPose();
        // Branch order sets priority: a running hurt reaction beats danger, and danger overrides
        // eating, sniffing and resting; every branch but the last calls freeze. Danger gives hide
        // (64 ticks) then hidden; once danger ends, hidden becomes peek (160), emerge (92), then
        // idle. Eat moves to chew (48), then idle. A rest ends after 180 ticks with no food,
        // spends a unit when restedTotal is also a multiple of 400, or ends once the spot is no
        // longer damp.
        if (currentPose.equals("hurt")) { freeze(); if (poseTicks == 0) pose("idle", 0); }
        else if (dangerTicks > 0) { restTimer = 0; if (!currentPose.equals("hide") && !currentPose.equals("hidden")) { pose("hide", 64); hideTicks = 64; } if (hideTicks > 0) hideTicks--; if (hideTicks == 0 && getEcoPose().equals("hide")) pose("hidden", 0); freeze(); }
        else if (currentPose.equals("eat")) { freeze(); if (poseTicks == 0) pose("chew", 48); }
        else if (currentPose.equals("chew")) { freeze(); if (poseTicks == 0) pose("idle", 0); }
        else if (currentPose.equals("sniff") || currentPose.equals("look")) { freeze(); if (sense) observe(world); if (foodAttraction.tick(world, this, canAcceptFood(), 0.7, p -> true)) pose("idle", 0); else if (poseTicks == 0) pose("idle", 0); }
        else if (currentPose.equals("hidden")) { pose("peek", 160); freeze(); }
        else if (currentPose.equals("peek")) { freeze(); if (sense) observe(world); if (poseTicks == 0) pose("emerge", 92); }
        else if (currentPose.equals("emerge")) { freeze(); if (sense) observe(world); if (poseTicks == 0) pose("idle", 0); }
        else if (currentPose.equals("hide")) { freeze(); if (hideTicks > 0) hideTicks--; if (hideTicks == 0) pose("hidden", 0); }
        else if (currentPose.equals("rest")) { freeze(); restedTotal++; if (foodReserve > 0 && restedTotal >= 500 && patchCooldown == 0) entityData.set(PATCH, true); if (restedTotal % 160 == 0 && foodReserve > 0 && gardenCooldown == 0 && world.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.MOB_GRIEFING) && damp(world)) growMoss(world); if (++restTimer >= REST_TICKS && foodReserve == 0) { pose("idle", 0); restTimer = 0; } if (restTimer >= REST_TICKS && foodReserve > 0 && restedTotal % 400 == 0) { foodReserve--; restTimer = 0; pose("idle", 0); } if (sense && restTimer >= REST_TICKS && !damp(world)) { restTimer = 0; pose("idle", 0); } }
        else if (!foodAttraction.tick(world, this, canAcceptFood(), 0.7, p -> true)) { if (!sense || !seekDampRest(world)) { if (sense && foodReserve > 0 && safeSoil(world) && damp(world) && navigation.isDone() && random.nextInt(4) == 0) { restTimer = 0; pose("rest", REST_TICKS); } else if (sense && navigation.isDone() && random.nextInt(12) == 0) { boolean sniffing = random.nextBoolean(); pose(sniffing ? "sniff" : "look", sniffing ? 84 : 160); } else if (sense && navigation.isDone() && pathCooldown == 0 && random.nextInt(3) == 0) walkTo(LandRandomPos.getPos(this, 5, 2), 0.65); } }
    }

    /**
     * Scans a 9 by 9 area two layers deep, at feet level and below; five moss blocks stop it with
     * a 1600-tick wait. Otherwise up to six random floor blocks within 3 horizontally are tried,
     * and the first plain dirt or grass with a non-colliding block above becomes moss. Example:
     * standing at (10,64,10) scans from (6,63,6) to (14,64,14).
     */
    private void growMoss(ServerLevel world) { int nearby = 0; BlockPos center = blockPosition(); for (BlockPos at : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, 0, 4))) if (world.hasChunkAt(at) && world.getBlockState(at).is(Blocks.MOSS_BLOCK) && ++nearby >= 5) { gardenCooldown = 1600; return; } for (int trial = 0; trial < 6; trial++) { BlockPos target = center.offset(random.nextInt(7) - 3, -1, random.nextInt(7) - 3); if (world.hasChunkAt(target) && world.hasChunkAt(target.above()) && (world.getBlockState(target).is(Blocks.DIRT) || world.getBlockState(target).is(Blocks.GRASS_BLOCK)) && world.getBlockState(target.above()).getCollisionShape(world, target.above()).isEmpty()) { world.setBlock(target, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS); gardenCooldown = 2400; growCount++; world.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5, 4, 0.2, 0.06, 0.2, 0.0); return; } } gardenCooldown = 400; }

    /**
     * Checked in order: shears harvest the patch, a sneaking empty hand rewards trust, then food
     * feeds; a match returns SUCCESS on both sides, world changes happen only on the server, and
     * anything else passes.
     */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        // Shearing works only when idle or resting; resetting restedTotal means the next patch
        // needs another 500 rested ticks, and the shears lose durability unless the player is in
        // creative.
        if (item.is(Items.SHEARS) && hasLichenPatch() && isAlive() && dangerTicks == 0 && (getEcoPose().equals("idle") || isResting())) { if (level() instanceof ServerLevel world) { world.addFreshEntity(new ItemEntity(world, getX(), getY() + 0.4, getZ(), new ItemStack(com.valdeno.item.ValdenoItems.LIVING_LICHEN))); entityData.set(PATCH, false); restedTotal = 0; patchCooldown = 20 * 240; pose("sniff", 84); if (!player.isCreative()) item.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND); } return InteractionResult.SUCCESS; }
        // Hearts always show; a mossy plate drops one time in three.
        if (item.isEmpty() && player.isShiftKeyDown() && trust >= 5 && isAlive() && dangerTicks == 0) { if (level() instanceof ServerLevel world) { world.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.7, getZ(), 3, 0.2, 0.1, 0.2, 0.0); if (random.nextInt(3) == 0) world.addFreshEntity(new ItemEntity(world, getX(), getY() + 0.4, getZ(), new ItemStack(com.valdeno.item.ValdenoItems.MOSSY_PLATE))); } return InteractionResult.SUCCESS; }
        // A feed from a new player moves friendship to them, starting at trust 1; each feed adds 1
        // trust (max 10) and 1 food (max 4), heals 2, and blocks feeding for 180 ticks.
        if (foodAttraction.accepts(item) && feedingCooldown <= 0 && canAcceptFood()) { if (level() instanceof ServerLevel world) { item.consume(1, player); if (!player.getUUID().equals(friend)) { friend = player.getUUID(); trust = 0; } trust = Math.min(10, trust + 1); foodReserve = Math.min(4, foodReserve + 1); feedingCooldown = 180; pose("eat", 96); heal(2.0F); world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.55, getZ(), 4, 0.12, 0.1, 0.12, 0.0); } return InteractionResult.SUCCESS; }
        return InteractionResult.PASS;
    }

    /**
     * Sheltered damage is multiplied by 0.2 unless it bypasses invulnerability, so 10 becomes 2. A
     * landed hit from the friend costs 3 trust first; every hit passes onDanger the attacker's
     * position, or its own with no attacker, and a value of 130 minus 5 per trust point, never
     * below 90: trust 4 gives 110. The hurt pose plays only when not sheltered.
     */
    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) { if (isSheltered() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) amount *= 0.2F; boolean hit = super.hurtServer(world, source, amount); if (hit) { var attacker = source.getEntity(); if (attacker instanceof Player player && player.getUUID().equals(friend)) trust = Math.max(0, trust - 3); onDanger(attacker == null ? position() : attacker.position(), 130 - Math.min(40, trust * 5)); if (isAlive() && !isSheltered() && hurtReactionCooldown == 0) { pose("hurt", 36); hurtReactionCooldown = 100; } } return hit; }
    /**
     * Hide and hurt blend in over 2 ticks, every other animation over 4.
     */
    @Override protected int animationTransitionTicks(String name) { return name.equals("hide") || name.equals("hurt") ? 2 : 4; }
    /**
     * On the authoritative side, each stationary pose drops the input motion and horizontal
     * velocity but keeps vertical velocity, so the entity still falls.
     */
    @Override public void travel(Vec3 motion) { if ((isSheltered() || isResting() || getEcoPose().equals("peek") || getEcoPose().equals("emerge") || getEcoPose().equals("hurt") || getEcoPose().equals("eat") || getEcoPose().equals("chew") || getEcoPose().equals("sniff") || getEcoPose().equals("look")) && isLocalInstanceAuthoritative()) { freeze(); super.travel(Vec3.ZERO); setDeltaMovement(new Vec3(0, getDeltaMovement().y, 0)); } else { super.travel(motion); } }
    /**
     * The body stays frozen for 100 death ticks before the server removes it.
     */
    @Override protected void tickDeath() { freeze(); setDeltaMovement(Vec3.ZERO); if (++deathTime >= 100 && !level().isClientSide()) remove(Entity.RemovalReason.KILLED); }

    /**
     * The friend id is written only when set; growCount and the short timers are not saved.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("LichenFood", foodReserve); output.putInt("LichenTrust", trust); if (friend != null) output.putString("LichenFriend", friend.toString()); output.putInt("LichenRested", restedTotal); output.putInt("LichenPatchCooldown", patchCooldown); output.putInt("LichenGardenCooldown", gardenCooldown); output.putBoolean("LichenPatch", hasLichenPatch()); }
    /**
     * Loaded values are clamped to their live ranges, and a friend string that does not parse as a
     * UUID leaves no friend. A saved hide pose becomes hidden because hideTicks restarts at 0, and
     * unsaved timers start at 0.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); foodReserve = Mth.clamp(input.getIntOr("LichenFood", 0), 0, 4); trust = Mth.clamp(input.getIntOr("LichenTrust", 0), 0, 10); try { friend = UUID.fromString(input.getStringOr("LichenFriend", "")); } catch (IllegalArgumentException ignored) { friend = null; } restedTotal = Mth.clamp(input.getIntOr("LichenRested", 0), 0, 20000); patchCooldown = Mth.clamp(input.getIntOr("LichenPatchCooldown", 600), 0, 20000); gardenCooldown = Mth.clamp(input.getIntOr("LichenGardenCooldown", 600), 0, 20000); entityData.set(PATCH, input.getBooleanOr("LichenPatch", false)); if (getEcoPose().equals("hide")) pose("hidden", 0); hideTicks = 0; habitatCooldown = 0; feedingCooldown = 0; if (getEcoPose().equals("rest")) restTimer = 0; }
}
