/*
 * Runs one boss attack from spawn until it is discarded, with all behaviour on the server. spawn
 * fixes the kind, the owner and a per-tick motion. Each tick checks that the owner can still
 * attack, advances the age, then chooses one path: the cyclone lifts and throws victims, moving
 * kinds sweep along their motion, and other kinds damage an area during their active window. Hits
 * go through the owner's hitFrom, and the victim sets and the contact cooldown prevent repeated
 * hits. Only the kind and the age are synced to clients.
 */
package com.valdeno.entity.combat;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BossTesting;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.wind.WindEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-owned boss projectile or delayed area. */
public final class BossAttackEntity extends Entity implements GeoEntity {
	/**
	 * Everything kind-dependent reads the spec from this value each call, and a change to it
	 * resizes the entity.
	 */
	private static final EntityDataAccessor<String> KIND = SynchedEntityData.defineId(BossAttackEntity.class, EntityDataSerializers.STRING);
	/**
	 * Mirrors the server-side age field so clients can read it. Server logic uses the field.
	 */
	private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(BossAttackEntity.class, EntityDataSerializers.INT);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Entity ids already hit by the moving sweep. Only advance reads and writes it.
	 */
	private final Set<Integer> victims = new HashSet<>();
	private final ContactCooldown contacts = new ContactCooldown();
	/**
	 * Victims the cyclone is carrying, keyed by UUID, with the tick they were caught and the
	 * direction used to throw them.
	 */
	private final Map<UUID, Lifted> lifted = new HashMap<>();
	/**
	 * Victims already thrown stay out of the cyclone for the rest of its life.
	 */
	private final Set<UUID> thrown = new HashSet<>();
	/**
	 * Not saved, so it is null after a load and the next tick discards the attack.
	 */
	private UUID ownerId;
	/**
	 * Displacement applied once per tick by advance, and also used as the sweep direction.
	 */
	private Vec3 velocity = Vec3.ZERO;
	private int age;

	public BossAttackEntity(EntityType<? extends BossAttackEntity> type, Level level) { super(type, level); setNoGravity(true); }
	@Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(KIND, "wind_gust"); b.define(AGE, 0); }
	public String kind() { return entityData.get(KIND); }
	public int age() { return entityData.get(AGE); }
	public AttackSpec spec() { return AttackSpec.of(kind()); }

	public static BossAttackEntity spawn(ServerLevel world, LivingEntity owner, String kind, Vec3 position, Vec3 motion) {
		// Called for its exception, so an unknown kind fails before any entity exists.
		AttackSpec.of(kind);
		var attack = new BossAttackEntity(BossAttackRegistration.ATTACK, world);
		attack.entityData.set(KIND, kind);
		attack.ownerId = owner.getUUID();
		attack.velocity = motion;
		attack.setPos(position);
		// Yaw is atan2(z, x) in degrees minus 90, so motion (0, 0, 1) gives 0. If the horizontal
		// speed is below 0.01, the owner's yaw is used.
		if (motion.horizontalDistanceSqr() > 0.0001) attack.setYRot((float) Math.toDegrees(Math.atan2(motion.z, motion.x)) - 90F); else attack.setYRot(owner.getYRot());
		// Pitch is the negated elevation angle, so motion (1, 1, 0) gives −45.
		attack.setXRot((float) -Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
		world.addFreshEntity(attack);
		return attack;
	}

	/**
	 * Only searches the owner's bounding box grown by 128 blocks.
	 */
	public static void clearOwned(ServerLevel world, LivingEntity owner) {
		for (var attack : world.getEntitiesOfClass(BossAttackEntity.class, owner.getBoundingBox().inflate(128),
			e -> owner.getUUID().equals(e.ownerId))) {
			attack.discard();
		}
	}

	@Override public void tick() {
		super.tick();
		// Clients only run the base tick.
		if (!(level() instanceof ServerLevel world)) return;
		var owner = ownerId == null ? null : world.getEntity(ownerId);
		// Discards when the owner is unknown or unloaded, dead, a dying wind boss or an absorbing
		// tide boss, or when bosses are disabled in the config.
		if (!(owner instanceof LivingEntity living) || !living.isAlive() || (living instanceof WindEntity wind && wind.isDying())
				|| (living instanceof TideEntity tide && tide.isAbsorbing()) || !ConfigManager.get().encounters.bossesEnabled) { discard(); return; }
		// Age increases before the check, so a gust with life 46 acts on ages 1 to 45.
		if (++age >= spec().life()) { discard(); return; }
		entityData.set(AGE, age);
		// The cyclone is checked first because it handles carried victims on every tick, not just
		// inside its active window.
		if (kind().equals("wind_cyclone")) {
			tornado(world, living);
		} else if (spec().moving()) {
			advance(world, living);
		} else if (spec().active(age)) {
			impact(world, living);
		}
	}

	/**
	 * Tests against block collision shapes and ignores fluids.
	 */
	private HitResult clip(ServerLevel world, Vec3 from, Vec3 to) {
		return world.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
	}

	/**
	 * Casts the centre ray plus samples + 1 rays spread across the width, perpendicular to the
	 * horizontal velocity, and keeps the nearest hit measured from each ray's own start. A gust
	 * with radius 0.45 uses max(2, ceil(1.8)) = 2, so rays at −0.45, 0 and +0.45.
	 */
	private HitResult sweptBlock(ServerLevel world, Vec3 start, Vec3 end, double height) {
		var best = clip(world, start.add(0, height, 0), end.add(0, height, 0));
		double distance = best.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY
			: start.add(0, height, 0).distanceToSqr(best.getLocation());
		double radius = spec().radiusAt(age);
		Vec3 side = new Vec3(-velocity.z, 0, velocity.x).normalize();
		int samples = Math.max(2, (int) Math.ceil(radius * 4));
		for (int sample = 0; sample <= samples; sample++) {
			Vec3 offset = side.scale(-radius + 2 * radius * sample / samples);
			var from = start.add(offset).add(0, height, 0);
			var hit = clip(world, from, end.add(offset).add(0, height, 0));
			if (hit.getType() != HitResult.Type.MISS && from.distanceToSqr(hit.getLocation()) < distance) {
				distance = from.distanceToSqr(hit.getLocation());
				// Subtracting the offset moves the hit back onto the centre path, so the attack
				// stops where its edge meets the block.
				best = new BlockHitResult(hit.getLocation().subtract(offset), ((BlockHitResult) hit).getDirection(), ((BlockHitResult) hit).getBlockPos(), false);
			}
		}
		return best;
	}

	private void advance(ServerLevel world, LivingEntity owner) {
		Vec3 start = position(), end = start.add(velocity);
		// Discards instead of moving into an unloaded chunk.
		if (!world.hasChunkAt(BlockPos.containing(end))) { discard(); return; }
		if (spec().terrain()) {
			// Terrain kinds snap to the floor found from 1.05 above to 1.3 below the target. With
			// no floor in that span they are discarded, and otherwise they ride 0.04 above it.
			var floor = clip(world, end.add(0, 1.05, 0), end.add(0, -1.3, 0));
			if (floor.getType() == HitResult.Type.MISS) { discard(); return; }
			end = new Vec3(end.x, floor.getLocation().y + 0.04, end.z);
		}
		// Block rays for terrain kinds run 0.45 above the snapped path, and the stop point is
		// lowered back by the same amount.
		double rayHeight = spec().terrain() ? 0.45 : 0;
		var block = sweptBlock(world, start, end, rayHeight);
		Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation().add(0, -rayHeight, 0);
		var swept = new AABB(start, stop).inflate(spec().radiusAt(age), spec().heightAt(age), spec().radiusAt(age));
		LivingEntity nearest = null; double best = Double.POSITIVE_INFINITY;
		// Non-terrain kinds keep only the victim nearest the start. Terrain kinds hit every
		// qualifying victim once.
		for (var victim : world.getEntitiesOfClass(LivingEntity.class, swept, TideEntity::combatVictim)) {
			if (victim == owner || victims.contains(victim.getId())) continue;
			var box = victim.getBoundingBox();
			if (spec().terrain()) {
				// Terrain kinds require vertical overlap with the path band up to the current
				// height, then widen the box only horizontally.
				if (box.minY > Math.max(start.y, stop.y) + spec().heightAt(age) || box.maxY < Math.min(start.y, stop.y)) continue;
				box = box.inflate(spec().radiusAt(age), 0, spec().radiusAt(age));
			} else box = box.inflate(spec().radiusAt(age), spec().heightAt(age), spec().radiusAt(age));
			var contact = box.clip(start, stop);
			// The segment must cross the widened box, or start inside it, in which case the start
			// counts as the contact point.
			if (contact.isEmpty() && !box.contains(start)) continue;
			Vec3 point = contact.orElse(start);
			// Victims behind blocks, checked at ray height, are skipped.
			if (clip(world, start.add(0, rayHeight, 0), point.add(0, rayHeight, 0)).getType() != HitResult.Type.MISS) continue;
			if (spec().terrain()) { if (victims.add(victim.getId())) damage(world, owner, victim); continue; }
			if (start.distanceToSqr(point) < best) { best = start.distanceToSqr(point); nearest = victim; }
		}
		// The attack moves to the stop point even when it hits. A victim hit or a block hit
		// discards it.
		setPos(stop);
		if (nearest != null) { damage(world, owner, nearest); discard(); }
		else if (block.getType() != HitResult.Type.MISS) { discard(); }
	}

	/**
	 * First updates carried victims, then catches new ones during the active window.
	 */
	private void tornado(ServerLevel world, LivingEntity owner) {
		var iterator = lifted.entrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			// Entries dropped here are not added to thrown, so those victims can be caught again.
			if (!(world.getEntity(entry.getKey()) instanceof LivingEntity victim) || !TideEntity.combatVictim(victim)
					|| !BossTesting.canDamage(victim) || victim.isPassenger()) { iterator.remove(); continue; }
			Vec3 away = victim.position().subtract(position());
			var carry = entry.getValue();
			// Counts as escaped beyond radius + 1 horizontally (5 blocks for the cyclone) or when
			// terrain blocks the hazard.
			boolean escaped = away.horizontalDistance() > spec().radius() + 1.0
				|| !EncounterTerrain.hazardCanReach(world, this, position(), victim, spec().height());
			if (escaped || TornadoLift.shouldThrow(age - carry.caughtAt(), away.y, age)) {
				var launch = TornadoLift.launch(away.x, away.z, carry.outward().x, carry.outward().z);
				// Only a throw that was not an escape deals the extra 4 damage, and only from a
				// wind owner.
				if (!escaped && owner instanceof WindEntity wind) wind.hitFrom(world, victim, 4.0F, 0, position());
				CombatImpulse.apply(victim, new Vec3(launch.x(), launch.y(), launch.z()));
				thrown.add(victim.getUUID()); iterator.remove();
			} else {
				Vec3 current = victim.getDeltaMovement();
				var lift = TornadoLift.lift(away.x, away.z, current.x, current.z, away.y);
				// Keeps fall distance from building up while the victim is carried.
				victim.resetFallDistance();
				CombatImpulse.apply(victim, new Vec3(lift.x(), lift.y(), lift.z()));
			}
		}
		if (!spec().active(age)) return;
		double radius = spec().radiusAt(age);
		// A coarse entity query; HazardRules.overlaps makes the exact test.
		for (var victim : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, spec().height(), radius), TideEntity::combatVictim)) {
			if (lifted.containsKey(victim.getUUID()) || thrown.contains(victim.getUUID()) || victim.isPassenger() || !BossTesting.canDamage(victim)) continue;
			var box = victim.getBoundingBox();
			if (!HazardRules.overlaps(getX(), getY(), getZ(), radius, spec().height(), box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
					|| !EncounterTerrain.hazardCanReach(world, this, position(), victim, spec().height())) continue;
			// The cooldown starts only when the hit lands, and lasts 12 ticks for the cyclone.
			if (contacts.ready(victim.getId(), age) && damage(world, owner, victim)) contacts.accepted(victim.getId(), age, spec().contactDelay());
			Vec3 away = victim.position().subtract(position());
			// Victims caught at the centre are thrown away from the owner instead
			Vec3 outward = away.horizontalDistanceSqr() < 0.01 ? victim.position().subtract(owner.position()) : away;
			// caughtAt feeds the carried-tick count that shouldThrow receives.
			lifted.put(victim.getUUID(), new Lifted(age, outward));
			var lift = TornadoLift.lift(away.x, away.z, 0, 0, away.y);
			CombatImpulse.apply(victim, new Vec3(lift.x(), lift.y(), lift.z()));
		}
	}

	/**
	 * Runs on each active tick, usually four. Because contactDelay is the full life here, each
	 * victim is damaged at most once.
	 */
	private void impact(ServerLevel world, LivingEntity owner) {
		AttackSpec spec = spec();
		AABB area = getBoundingBox().inflate(spec.radiusAt(age), spec.heightAt(age), spec.radiusAt(age));
		for (var victim : world.getEntitiesOfClass(LivingEntity.class, area, TideEntity::combatVictim)) {
			if (contacts.ready(victim.getId(), age)) { var box = victim.getBoundingBox(); if (HazardRules.overlaps(getX(), getY(), getZ(), spec.radiusAt(age), spec.heightAt(age),
				box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
				&& EncounterTerrain.hazardCanReach(world, this, position(), victim, spec.heightAt(age)) && damage(world, owner, victim)) contacts.accepted(victim.getId(), age, spec.contactDelay()); }
		}
	}

	/**
	 * Returns whether the hit landed, which starts the cooldown. A tide jet needs claimJetVictim
	 * first. Tide hits do 9 for the wave and 7 otherwise, with 0.35 passed on. Wind amounts come
	 * from the switch, with 0.55 passed for the gust and 0.9 for the rest. Any other owner deals
	 * nothing.
	 */
	private boolean damage(ServerLevel world, LivingEntity owner, LivingEntity victim) {
		if (owner instanceof TideEntity tide) return kind().equals("tide_jet") && !tide.claimJetVictim(victim) ? false
			: tide.hitFrom(world, victim, kind().equals("tide_wave") ? 9F : 7F, 0.35, position());
		if (owner instanceof WindEntity wind) { float amount = switch (kind()) {
			case "wind_gust" -> wind.combatPhase() == 3 ? 10F : 8F; case "wind_cyclone" -> 4F; case "wind_downburst" -> 12F;
			case "wind_landing" -> 8F; default -> 10F; }; return wind.hitFrom(world, victim, amount, kind().equals("wind_gust") ? 0.55 : 0.9, position()); }
		return false;
	}

	/**
	 * Width is twice the radius and height is the spec height, each at least 1: the gust is 1 by 1
	 * and the cyclone 8 by 6.
	 */
	@Override public EntityDimensions getDimensions(Pose pose) { AttackSpec spec = spec(); return EntityDimensions.fixed((float) Math.max(1, spec.radius() * 2), (float) Math.max(1, spec.height())); }
	/**
	 * KIND is set after construction, so the size is recomputed when it arrives.
	 */
	@Override public void onSyncedDataUpdated(EntityDataAccessor<?> data) { super.onSyncedDataUpdated(data); if (data == KIND) refreshDimensions(); }
	@Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) { return false; }
	@Override protected void addAdditionalSaveData(ValueOutput out) { out.putString("Kind", kind()); }
	/**
	 * Loaded attacks expire at once: age is set to life, and ownerId is never restored.
	 */
	@Override protected void readAdditionalSaveData(ValueInput in) { age = spec().life(); }
	@Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
	@Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

	private record Lifted(int caughtAt, Vec3 outward) {}
}
