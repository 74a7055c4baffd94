/*
 * Tracks up to two floor patches that the Bastion spawns while liquid, and makes grounded players
 * standing on them slip. spawn() places a patch on the floor found under an impact point. tick()
 * keeps the deque matched to the world and steers players on a patch away from the boss.
 * slipping() reports who is wet or was just steered, and clear() removes everything.
 */
package com.valdeno.entity.bastion;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Liquid terrain records actual floor contacts. No ability receives a fallback foothold. */
final class BastionLiquidTerrain {
	private final BastionDeBroteEntity boss;
	private final ArrayDeque<AreaEffectCloud> patches = new ArrayDeque<>();
	/**
	 * The last player steered by tick(), and the game time until which slipping() still counts
	 * them: 20 ticks after the push.
	 */
	private UUID slippingPlayer;
	private long slipUntil;

	BastionLiquidTerrain(BastionDeBroteEntity boss) {
		this.boss = boss;
	}

	void spawn(ServerLevel world, Vec3 impact) {
		if (boss.getMatterState() != BastionDeBroteEntity.State.LIQUID || !boss.isAlive()) {
			return;
		}
		// Traces from half a block above to four blocks below the impact; a miss means there is no
		// floor there, and no patch is made.
		BlockHitResult floor = world.clip(new ClipContext(impact.add(0, .5, 0), impact.add(0, -4, 0),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
		if (floor.getType() == HitResult.Type.MISS) {
			return;
		}
		// Drops expired patches, then evicts the oldest until a slot is free, so the new patch
		// keeps the count at two.
		patches.removeIf(Entity::isRemoved);
		while (patches.size() >= 2) {
			patches.removeFirst().discard();
		}
		Vec3 at = floor.getLocation();
		AreaEffectCloud patch = new AreaEffectCloud(world, at.x, at.y + .05, at.z);
		patch.setOwner(boss);
		patch.setRadius(BastionGroundBalance.poolRadius);
		patch.setDuration(BastionGroundBalance.poolDuration);
		// No wait and no growth, shrink or duration loss on use, so the patch keeps a fixed size
		// and lifetime.
		patch.setWaitTime(0);
		patch.setRadiusPerTick(0);
		patch.setRadiusOnUse(0);
		patch.setDurationOnUse(0);
		patch.setCustomParticle(new DustParticleOptions(0x61C8A5, .55f));
		patch.addEffect(new MobEffectInstance(BastionEffects.WET_WEAPON,
				BastionGroundBalance.poolDuration, 0));
		world.addFreshEntity(patch);
		patches.add(patch);
		world.sendParticles(ParticleTypes.SPLASH, at.x, at.y + .1, at.z,
				12, 1.0, .1, 1.0, .03);
	}

	void tick(ServerLevel world) {
		if (boss.tickCount % 4 != 0) {
			return;
		}
		patches.removeIf(Entity::isRemoved);
		// While the deque is empty, every 20 ticks it is refilled from clouds owned by this boss
		// within 24 blocks; any beyond two are discarded.
		if (patches.isEmpty() && boss.tickCount % 20 == 0) {
			for (AreaEffectCloud patch : world.getEntitiesOfClass(AreaEffectCloud.class,
					boss.getBoundingBox().inflate(24), patch -> patch.getOwner() == boss)) {
				if (patches.size() < 2) {
					patches.add(patch);
				} else {
					patch.discard();
				}
			}
		}
		if (patches.isEmpty()) {
			return;
		}
		for (Player player : world.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(24),
				player -> player.isAlive() && !player.isCreative() && !player.isSpectator() && player.onGround())) {
			for (AreaEffectCloud patch : patches) {
				Vec3 delta = player.position().subtract(patch.position());
				if (Math.abs(delta.y) > .7 || delta.horizontalDistanceSqr() > patch.getRadius() * patch.getRadius()) {
					continue;
				}
				Vec3 away = player.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
				if (away.lengthSqr() < .01) { // Exactly under the Bastion has no reliable direction.
					away = new Vec3(1, 0, 0);
				}
				Vec3 current = player.getDeltaMovement();
				// Horizontal motion is blended 45% toward 0.3 per tick away from the boss and
				// capped at 0.38; from rest this gives a speed of 0.135.
				Vec3 target = new Vec3(current.x, 0, current.z).lerp(away.scale(.3), .45);
				if (target.length() > .38) {
					target = target.normalize().scale(.38);
				}
				player.setDeltaMovement(target.x, current.y, target.z);
				player.needsSync = true;
				BastionEffects.wet(player);
				slippingPlayer = player.getUUID();
				slipUntil = world.getGameTime() + 20L;
				// Only the first patch containing the player applies, so overlapping patches don't
				// push twice.
				break;
			}
		}
	}

	boolean slipping(LivingEntity target) {
		return target != null && (target.hasEffect(BastionEffects.WET_WEAPON)
				|| target.getUUID().equals(slippingPlayer) && boss.level().getGameTime() < slipUntil);
	}

	void clear() {
		for (AreaEffectCloud patch : patches) {
			patch.discard();
		}
		patches.clear();
		slippingPlayer = null;
		slipUntil = 0;
	}
}
