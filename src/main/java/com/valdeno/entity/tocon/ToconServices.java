/*
 * Runs the player services of one tocon: greetings, turning logs into forest resin, resin tool
 * repair, a campfire ritual that replaces a corrupted tocon with a resident, and guiding a player
 * to a lantern snail. interact checks the owner's role and what the player holds, then records the
 * chosen service in tick counters and ids. tick lowers the cooldowns and advances at most one
 * active service, in the order resin work, recovery, guidance. interrupt cancels work and hands
 * back resin. save and read persist this state, but read always clears guidance.
 */
package com.valdeno.entity.tocon;

import com.valdeno.ValdenoMod;
import com.valdeno.entity.ecosystem.LanternSnailEntity;
import com.valdeno.entity.ecosystem.system.BlockCamouflage;
import com.valdeno.item.ValdenoItems;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the service state for a single owner; all counters are in server ticks.
 */
final class ToconServices {
	private static final int LOGS_PER_RESIN = 4;
	/**
	 * resinWorkTick starts at 1 and rises by one per tick, so resin is delivered after 48 tick
	 * calls.
	 */
	private static final int RESIN_CONTACT_TICK = 49;
	private static final int CRAFT_ANIMATION_TICKS = 64;
	private static final int REPAIR_DURABILITY = 32;
	/**
	 * Length of the ritual. It is also the duration of the chant and dance animations and the
	 * upper clamp in read.
	 */
	private static final int RECOVERY_TICKS = 240;
	private static final int GUIDE_TIMEOUT_TICKS = 400;
	/**
	 * Also serves as the upper clamp for interactionCooldown in read.
	 */
	private static final int GUIDE_COOLDOWN_TICKS = 12_000;
	private static final int INTERACTION_COOLDOWN_TICKS = 80;
	private static final TagKey<Item> RESIN_REPAIRABLE = TagKey.create(
			Registries.ITEM, ValdenoMod.id("resin_repairable")
	);

	private final ToconEntity owner;

	private int interactionCooldown;
	private int guideCooldown;
	private int guideTicksRemaining;
	/**
	 * Zero means no resin work; any positive value means crafting is under way.
	 */
	private int resinWorkTick;
	private int recoveryTicksRemaining;
	/**
	 * Player who receives crafted resin or is being guided.
	 */
	private UUID visitorId;
	/**
	 * Elder leading the current ritual; while null, isElderAvailable accepts any elder.
	 */
	private UUID elderId;
	/**
	 * Snapshot of the snail's block position when guidance started; it does not follow the snail.
	 */
	private BlockPos guideDestination;
	private BlockPos ritualCampfire;

	ToconServices(ToconEntity owner) {
		this.owner = owner;
	}

	boolean isPurifying() {
		return recoveryTicksRemaining > 0;
	}

	InteractionResult interact(Player player, InteractionHand hand) {
		// Foragers only answer with a message, and only on the server when the cooldown is free; a
		// store of 8 or more seeds picks the "full" reply.
		if (owner.role() == ToconRole.FORAGER) {
			if (!owner.level().isClientSide() && interactionCooldown == 0) {
				message(player, owner.storedSeedCount() >= 8 ? "collector_full" : "collector_help");
				interactionCooldown = INTERACTION_COOLDOWN_TICKS;
			}
			return null;
		}
		// Camouflaged, camouflaging or dead tocons let the click pass. The client reports success
		// without touching any state, and the server does the real work.
		if (owner.isCamouflaged() || owner.getVisualAction().startsWith("camouflage_") || !owner.isAlive()) return InteractionResult.PASS;
		if (owner.level().isClientSide()) return InteractionResult.SUCCESS;
		// One service at a time: a running cooldown, resin work or ritual makes any role answer
		// busy.
		if (interactionCooldown > 0 || resinWorkTick > 0 || isPurifying()) {
			message(player, "tocon_busy");
			return InteractionResult.SUCCESS;
		}
		ServerLevel world = (ServerLevel) owner.level();
		ItemStack held = player.getItemInHand(hand);
		if (owner.role() == ToconRole.ARTISAN) return interactWithArtisan(player, hand, held);
		if (owner.role() == ToconRole.CORRUPTED) return startRecovery(world, player, held);
		// A scout holding an item reaches neither this branch nor the greeting and ends in PASS.
		if (owner.role() == ToconRole.SCOUT && held.isEmpty()) return startGuidance(world, player);
		if (held.isEmpty() && owner.availableForGathering()) {
			owner.begin("greet", 52);
			interactionCooldown = INTERACTION_COOLDOWN_TICKS;
			String greeting = switch (owner.role()) {
				case ELDER -> "elder_help";
				case GUARD -> "guard_help";
				default -> "tocon_greeting";
			};
			message(player, greeting);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	private InteractionResult interactWithArtisan(Player player, InteractionHand hand, ItemStack held) {
		if (!owner.safeForGathering() || !owner.getVisualAction().equals("idle")) {
			message(player, "tocon_busy");
			return InteractionResult.SUCCESS;
		}
		// The held stack needs at least 4 logs, and exactly 4 are taken. Setting resinWorkTick to
		// 1 lets tick pick up the work.
		if (held.is(ItemTags.LOGS) && held.getCount() >= LOGS_PER_RESIN) {
			held.consume(LOGS_PER_RESIN, player);
			resinWorkTick = 1;
			visitorId = player.getUUID();
			interactionCooldown = INTERACTION_COOLDOWN_TICKS;
			owner.begin("craft", CRAFT_ANIMATION_TICKS);
			message(player, "resin_work");
			return InteractionResult.SUCCESS;
		}
		// Repair needs a damaged, tagged item in the main hand and resin in the off hand. Damage
		// 50 becomes 18, and damage 20 is floored at 0.
		if (hand == InteractionHand.MAIN_HAND && held.isDamageableItem() && held.getDamageValue() > 0
				&& held.is(RESIN_REPAIRABLE)
				&& ValdenoItems.isForestResin(player.getOffhandItem())) {
			held.setDamageValue(Math.max(0, held.getDamageValue() - REPAIR_DURABILITY));
			player.getOffhandItem().consume(1, player);
			interactionCooldown = INTERACTION_COOLDOWN_TICKS;
			owner.begin("craft", CRAFT_ANIMATION_TICKS);
			message(player, "resin_repaired");
			return InteractionResult.SUCCESS;
		}
		message(player, "artisan_help");
		owner.begin("greet", 52);
		// A plain help reply uses a shorter 60-tick cooldown.
		interactionCooldown = 60;
		return InteractionResult.SUCCESS;
	}

	private InteractionResult startRecovery(ServerLevel world, Player player, ItemStack held) {
		// Any item other than forest resin passes without a message.
		if (!ValdenoItems.isForestResin(held)) return InteractionResult.PASS;
		ritualCampfire = findLitCampfire(world);
		ToconEntity elder = ritualCampfire == null ? null : findElder(world, ritualCampfire);
		if (elder != null && hasNearbyEnemy(world, elder)) elder = null;
		if (ritualCampfire == null || elder == null) {
			message(player, "recovery_needs_ritual");
			// Cleared so a failed attempt leaves no stale campfire behind.
			ritualCampfire = null;
			return InteractionResult.SUCCESS;
		}
		elderId = elder.getUUID();
		elder.prepareService();
		elder.begin("ritual_chant", RECOVERY_TICKS);
		// Resin is consumed only after the campfire, elder and enemy checks have all passed.
		held.consume(1, player);
		recoveryTicksRemaining = RECOVERY_TICKS;
		owner.prepareService();
		owner.begin("ritual_dance", RECOVERY_TICKS);
		message(player, "recovery_started");
		return InteractionResult.SUCCESS;
	}

	private ToconEntity findElder(ServerLevel world, BlockPos campfire) {
		// Takes the first match from the entity query, which is not necessarily the nearest elder;
		// the elder must stand within 8 blocks of the campfire (distSqr 64).
		return world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(8.0),
				elder -> elder.role() == ToconRole.ELDER && elder.isAlive() && !elder.isNoAi()
						&& !elder.isCamouflaged() && owner.hasLineOfSight(elder)
						&& elder.blockPosition().distSqr(campfire) <= 64.0)
				.stream().findFirst().orElse(null);
	}

	private boolean hasNearbyEnemy(ServerLevel world, ToconEntity elder) {
		// The owner is excluded even if it counts as an Enemy.
		return !world.getEntitiesOfClass(LivingEntity.class,
				elder.getBoundingBox().inflate(10.0),
				entity -> entity instanceof Enemy
						&& entity != owner && entity.isAlive()
						&& elder.hasLineOfSight(entity)).isEmpty();
	}

	private InteractionResult startGuidance(ServerLevel world, Player player) {
		if (guideCooldown > 0 || !owner.availableForGathering()) {
			message(player, "tocon_busy");
			return InteractionResult.SUCCESS;
		}
		// Candidates are snails more than 5 blocks away (distance squared 25) and in sight. They
		// are sorted nearest first, and because the stream is lazy, paths are built only until the
		// first reachable snail.
		LanternSnailEntity target = world.getEntitiesOfClass(
				LanternSnailEntity.class, owner.getBoundingBox().inflate(24.0),
				snail -> snail.isAlive() && owner.distanceToSqr(snail) > 25.0
						&& owner.hasLineOfSight(snail)
		).stream().sorted(Comparator.comparingDouble(owner::distanceToSqr))
				.filter(snail -> {
					Path path = owner.getNavigation().createPath(snail, 0);
					return path != null && path.canReach();
				})
				.findFirst().orElse(null);
		if (target == null) {
			message(player, "explorer_no_find");
			// A failed search sets only the short cooldown, not guideCooldown, so the player can
			// ask again soon.
			interactionCooldown = 60;
			owner.begin("scout", 88);
			return InteractionResult.SUCCESS;
		}
		guideDestination = target.blockPosition().immutable();
		visitorId = player.getUUID();
		guideTicksRemaining = GUIDE_TIMEOUT_TICKS;
		// The long cooldown starts at once, while the guidance itself times out after 400 ticks.
		guideCooldown = GUIDE_COOLDOWN_TICKS;
		owner.begin("scout", 44);
		message(player, "explorer_follow");
		return InteractionResult.SUCCESS;
	}

	/**
	 * Cooldowns fall on every call. The return value is true while a service holds the owner,
	 * false otherwise.
	 */
	boolean tick(ServerLevel world) {
		if (interactionCooldown > 0) interactionCooldown--;
		if (guideCooldown > 0) guideCooldown--;
		if (resinWorkTick > 0) {
			tickResinWork(world);
			return true;
		}
		if (isPurifying()) return tickRecovery(world);
		if (guideTicksRemaining > 0) return tickGuidance(world);
		return false;
	}

	private void tickResinWork(ServerLevel world) {
		// Restarts the animation if it has ended, for example after a reload.
		if (owner.getVisualAction().equals("idle")) owner.begin("craft", CRAFT_ANIMATION_TICKS);
		if (++resinWorkTick < RESIN_CONTACT_TICK) return;
		resinWorkTick = 0;
		deliver(world, new ItemStack(ValdenoItems.FOREST_RESIN));
	}

	private boolean tickRecovery(ServerLevel world) {
		if (owner.getVisualAction().equals("idle")) owner.begin("ritual_dance", recoveryTicksRemaining);
		// The ritual fails if the campfire is unloaded or unlit, the owner strays beyond 7 blocks
		// (49), or the elder is no longer available; interrupt then refunds the resin.
		if (ritualCampfire == null || !world.hasChunkAt(ritualCampfire)
				|| !isLitCampfire(world, ritualCampfire)
				|| owner.blockPosition().distSqr(ritualCampfire) > 49.0
				|| !isElderAvailable(world, ritualCampfire)) {
			interrupt(world);
			return false;
		}
		BlockCamouflage.freeze(owner);
		// Checked before the decrement, so bursts fall at 240, 220, …, 20, which makes 12 in
		// total.
		if (recoveryTicksRemaining % 20 == 0) {
			world.sendParticles(ParticleTypes.WAX_OFF, owner.getX(), owner.getY() + 0.8,
					owner.getZ(), 3, 0.25, 0.30, 0.25, 0.02);
		}
		if (--recoveryTicksRemaining == 0) {
			if (completeRecovery(world)) return true;
			// If the resident cannot be spawned, holding the counter at 1 keeps the ritual active
			// and retries on the next tick.
			recoveryTicksRemaining = 1;
		}
		return true;
	}

	private boolean completeRecovery(ServerLevel world) {
		ToconEntity resident = new ToconEntity(ToconRegistration.RESIDENT, world, ToconRole.RESIDENT);
		resident.setPos(owner.position());
		resident.setYRot(owner.getYRot());
		resident.setCustomName(owner.getCustomName());
		resident.setCustomNameVisible(owner.isCustomNameVisible());
		resident.setPersistenceRequired();
		// Health is clamped to 4–24: an owner at 30 gives 24, and one at 2 gives 4.
		resident.setHealth(Math.max(4.0F, Math.min(owner.getHealth(), 24.0F)));
		resident.assignCampfire(ritualCampfire);
		for (EquipmentSlot slot : EquipmentSlot.values()) resident.setItemSlot(slot, owner.getItemBySlot(slot).copy());
		// The owner is discarded only after the resident has been added and the elder released.
		if (!world.addFreshEntity(resident)) return false;
		stopElder(world);
		owner.discard();
		return true;
	}

	private boolean tickGuidance(ServerLevel world) {
		Player visitor = visitorId == null ? null : world.getPlayerByUUID(visitorId);
		// The timeout is decremented first. Guidance also ends if the visitor is gone, dead or a
		// spectator, is beyond 24 blocks (576), the owner is unsafe, or the destination is
		// unloaded.
		if (--guideTicksRemaining <= 0 || visitor == null || !visitor.isAlive()
				|| visitor.isSpectator()
				|| owner.distanceToSqr(visitor) > 576.0 || !owner.safeForGathering()
				|| guideDestination == null
				|| !world.hasChunkAt(guideDestination)) {
			clearGuidance();
			owner.resetRoute();
			return false;
		}
		// Arrival means within 3 blocks of the destination (distance squared 9).
		if (owner.blockPosition().distSqr(guideDestination) <= 9.0) {
			owner.begin("scout", 88);
			message(visitor, "explorer_arrived");
			world.sendParticles(ParticleTypes.COMPOSTER, guideDestination.getX() + 0.5,
					guideDestination.getY() + 0.5, guideDestination.getZ() + 0.5, 5, 0.3, 0.2, 0.3, 0.01);
			clearGuidance();
			return true;
		}
		// Waits for a visitor more than 10 blocks behind; the timeout keeps running while it
		// waits.
		if (owner.distanceToSqr(visitor) > 100.0) {
			owner.resetRoute();
			return true;
		}
		// Routes only when idle and every 20 ticks; if routing fails, guidance ends with a
		// "blocked" message.
		if (owner.getVisualAction().equals("idle") && owner.tickCount % 20 == 0
				&& !owner.routeTo(Vec3.atBottomCenterOf(guideDestination), 0.80, 20)) {
			clearGuidance();
			message(visitor, "explorer_blocked");
		}
		return true;
	}

	private BlockPos findLitCampfire(ServerLevel world) {
		// Scans a 13×5×13 box and returns the first lit hearth found. immutable() is needed
		// because betweenClosed reuses one mutable position.
		for (BlockPos pos : BlockPos.betweenClosed(owner.blockPosition().offset(-6, -2, -6),
				owner.blockPosition().offset(6, 2, 6))) {
			if (world.hasChunkAt(pos) && isLitCampfire(world, pos)) return pos.immutable();
		}
		return null;
	}

	private boolean isLitCampfire(ServerLevel world, BlockPos pos) {
		BlockState state = world.getBlockState(pos);
		// The hasProperty check avoids calling getValue on a tagged block that has no LIT
		// property.
		return state.is(RitualHearths.TAG) && state.hasProperty(CampfireBlock.LIT)
				&& state.getValue(CampfireBlock.LIT);
	}

	private boolean isElderAvailable(ServerLevel world, BlockPos campfire) {
		// Unlike findElder, this also requires safeForGathering and ignores camouflage.
		return !world.getEntitiesOfClass(ToconEntity.class, owner.getBoundingBox().inflate(8.0),
				elder -> elder.role() == ToconRole.ELDER
						&& (elderId == null || elder.getUUID().equals(elderId))
						&& elder.isAlive() && !elder.isNoAi()
						&& elder.safeForGathering()
						&& elder.blockPosition().distSqr(campfire) <= 64.0
						&& owner.hasLineOfSight(elder)).isEmpty();
	}

	private void deliver(ServerLevel world, ItemStack stack) {
		Player visitor = visitorId == null ? null : world.getPlayerByUUID(visitorId);
		// A visitor within 8 blocks gets the item in their inventory, and any overflow drops at
		// their feet. Otherwise the item drops at the owner.
		if (visitor == null || owner.distanceToSqr(visitor) > 64.0) {
			drop(world, owner.position().add(0.0, 0.4, 0.0), stack);
		} else if (!visitor.addItem(stack)) {
			drop(world, visitor.position().add(0.0, 0.3, 0.0), stack);
		}
	}

	private void drop(ServerLevel world, Vec3 position, ItemStack stack) {
		ItemEntity item = new ItemEntity(world, position.x, position.y, position.z, stack);
		item.setDefaultPickUpDelay();
		world.addFreshEntity(item);
	}

	private void stopElder(ServerLevel world) {
		Entity entity = elderId == null ? null : world.getEntity(elderId);
		// Only an elder still chanting is reset, so an elder already doing something else is left
		// alone.
		if (entity instanceof ToconEntity elder && elder.getVisualAction().equals("ritual_chant")) {
			elder.prepareService();
		}
		elderId = null;
	}

	private void clearGuidance() {
		guideTicksRemaining = 0;
		guideDestination = null;
	}

	void interrupt(ServerLevel world) {
		// A cancelled ritual drops the consumed resin back at the owner. Unfinished resin work
		// delivers its resin at once.
		if (isPurifying()) {
			recoveryTicksRemaining = 0;
			stopElder(world);
			ritualCampfire = null;
			drop(world, owner.position().add(0.0, 0.4, 0.0),
					new ItemStack(ValdenoItems.FOREST_RESIN));
			owner.prepareService();
		}
		if (resinWorkTick > 0) {
			resinWorkTick = 0;
			deliver(world, new ItemStack(ValdenoItems.FOREST_RESIN));
		}
		clearGuidance();
	}

	/**
	 * Guidance state is not written; read clears it anyway.
	 */
	void save(ValueOutput output) {
		if (elderId != null) output.putString("ToconPurifyElder", elderId.toString());
		output.putInt("ToconServiceCooldown", interactionCooldown);
		output.putInt("ToconGuideCooldown", guideCooldown);
		output.putInt("ToconResinWork", resinWorkTick);
		output.putInt("ToconPurifyTicks", recoveryTicksRemaining);
		if (visitorId != null) output.putString("ToconServiceVisitor", visitorId.toString());
		if (ritualCampfire != null) {
			output.putInt("ToconPurifyX", ritualCampfire.getX());
			output.putInt("ToconPurifyY", ritualCampfire.getY());
			output.putInt("ToconPurifyZ", ritualCampfire.getZ());
		}
	}

	void read(ValueInput input) {
		elderId = readUuid(input, "ToconPurifyElder");
		visitorId = readUuid(input, "ToconServiceVisitor");
		interactionCooldown = Mth.clamp(input.getIntOr("ToconServiceCooldown", 0), 0, GUIDE_COOLDOWN_TICKS);
		guideCooldown = Mth.clamp(input.getIntOr("ToconGuideCooldown", 0), 0, GUIDE_COOLDOWN_TICKS);
		// Clamped to 48, so at most one more tick is needed to deliver the resin.
		resinWorkTick = Mth.clamp(input.getIntOr("ToconResinWork", 0), 0, 48);
		recoveryTicksRemaining = Mth.clamp(input.getIntOr("ToconPurifyTicks", 0), 0, RECOVERY_TICKS);
		// The campfire is restored only while purifying; missing coordinates read as 0.
		ritualCampfire = isPurifying() ? new BlockPos(input.getIntOr("ToconPurifyX", 0),
				input.getIntOr("ToconPurifyY", 0), input.getIntOr("ToconPurifyZ", 0)) : null;
		clearGuidance();
	}

	private UUID readUuid(ValueInput input, String key) {
		// A value that cannot be parsed yields null instead of throwing.
		try {
			return UUID.fromString(input.getStringOr(key, ""));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private void message(Player player, String key) {
		// Sends the reply that ToconVoice maps to this key.
		player.sendSystemMessage(ToconVoice.reply(key));
	}
}
