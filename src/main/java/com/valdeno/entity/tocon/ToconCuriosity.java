/*
 * Drives a tocon's brief curiosity about nearby automata and standing players; tick returns true
 * while this behaviour is in control. Automata come first: they are polled every 30 ticks,
 * approached, greeted once and dropped with a cooldown. Players are polled every 20 ticks within 5
 * blocks and must stay nearly still, visible, and near the owner's home. Up close, the tocon
 * copies a crouch or hop the player starts while facing it, or shows a plain "curious" reaction.
 * interrupt clears both targets and sets the longest cooldown.
 */
package com.valdeno.entity.tocon;

import com.valdeno.automata.AutomatonEntity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Owns curiosity targets, cooldowns, and player-mimicry responses. */
final class ToconCuriosity {
	private final ToconEntity owner;
	private Player visitor;
	private AutomatonEntity automatonVisitor;
	/**
	 * attention counts ticks spent on the current target, and cooldown holds off new targets until
	 * it reaches zero.
	 */
	private int attention;
	private int cooldown;
	/**
	 * These hold the player's state from the previous tick, so a mimic fires only on the change
	 * into crouching or jumping.
	 */
	private boolean wasCrouching;
	private boolean wasAirborne;

	ToconCuriosity(ToconEntity owner) {
		this.owner = owner;
	}

	boolean tick(ServerLevel world) {
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		// Losing gathering safety, bedtime or a ritual claim drops both targets without setting a
		// cooldown.
		if (!this.owner.safeForGathering() || ToconEntity.treeBedtime(world) || this.owner.ritual.hasClaim()) {
			this.visitor = null;
			this.automatonVisitor = null;
			this.attention = 0;
			return false;
		}
		if (this.owner.role() == ToconRole.GUARD || this.owner.role() == ToconRole.ELDER
			|| this.owner.role() == ToconRole.CORRUPTED || this.cooldown > 0) {
			return false;
		}
		if (!this.owner.availableForGathering()) {
			return false;
		}

		// Adding the entity id spreads polling over different ticks for different tocons.
		if (this.visitor == null && this.automatonVisitor == null && (this.owner.tickCount + this.owner.getId()) % 30 == 0) {
			List<AutomatonEntity> nearbyAutomata = world.getEntitiesOfClass(AutomatonEntity.class,
				this.owner.getBoundingBox().inflate(7), LivingEntity::isAlive);
			if (!nearbyAutomata.isEmpty()) {
				this.automatonVisitor = nearbyAutomata.getFirst();
				this.attention = 0;
			}
		}
		if (this.automatonVisitor != null) {
			// attention rises each tick through the pre-increment; the tocon gives up beyond 8
			// blocks (64) or after 120 ticks.
			if (!this.automatonVisitor.isAlive() || this.owner.distanceToSqr(this.automatonVisitor) > 64
				|| ++this.attention > 120) {
				this.automatonVisitor = null;
				this.attention = 0;
				this.cooldown = 100;
				return false;
			}
			this.owner.getLookControl().setLookAt(this.automatonVisitor, 20, 20);
			double distSq = this.owner.distanceToSqr(this.automatonVisitor);
			if (distSq > 9) {
				this.owner.routeTo(this.automatonVisitor.position(), 0.55, 25);
			} else {
				this.owner.getNavigation().stop();
				// The greeting fires only if the automaton is within 3 blocks on exactly the 20th
				// tick of attention.
				if (this.attention == 20) {
					this.owner.begin("curious", 30);
					world.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.owner.getX(),
						this.owner.getY() + this.owner.getBbHeight() * 0.8, this.owner.getZ(), 3, 0.2, 0.1, 0.2, 0.02);
				}
				if (this.attention >= 50) {
					this.automatonVisitor = null;
					this.attention = 0;
					this.cooldown = 120;
				}
			}
			return true;
		}

		if (this.visitor == null && (this.owner.tickCount + this.owner.getId()) % 20 == 0) {
			// The search radius is 5, but validVisitor allows up to 6 blocks (36), so a found
			// player may drift a little without being dropped.
			this.visitor = world.getNearestPlayer(this.owner, 5);
			if (!this.validVisitor()) {
				this.visitor = null;
				return false;
			}
			this.attention = 0;
			this.wasCrouching = this.visitor.isCrouching();
			this.wasAirborne = !this.visitor.onGround();
		}
		if (this.visitor == null) {
			return false;
		}
		if (!this.validVisitor() || ++this.attention > 160) {
			this.visitor = null;
			this.attention = 0;
			this.cooldown = 80;
			return false;
		}
		this.owner.getLookControl().setLookAt(this.visitor, 25, 20);
		double distance = this.owner.distanceToSqr(this.visitor);
		if (distance > 9) {
			this.owner.routeTo(this.visitor.position(), 0.65, 30);
			return true;
		}
		this.owner.getNavigation().stop();

		boolean crouching = this.visitor.isCrouching();
		boolean airborne = !this.visitor.onGround();
		Vec3 toward = this.owner.position().subtract(this.visitor.position()).normalize();
		// A dot product above 0.4 means the player's look direction is within about 66° of the
		// line toward the tocon.
		boolean facing = this.visitor.getLookAngle().dot(toward) > 0.4;
		String response = null;
		// A crouch takes precedence over a hop starting on the same tick. "curious" plays at
		// attention 30 only if no mimic fired.
		if (this.attention >= 20 && facing && crouching && !this.wasCrouching) {
			response = "mimic_crouch";
		} else if (this.attention >= 20 && facing && airborne && !this.wasAirborne && this.visitor.getDeltaMovement().y > 0.08) {
			response = "mimic_hop";
		} else if (this.attention == 30) {
			response = "curious";
		}
		this.wasCrouching = crouching;
		this.wasAirborne = airborne;
		if (response != null) {
			this.owner.begin(response, response.equals("mimic_hop") ? 30 : 24);
			// A mimic ends the visit with a 100-tick cooldown, while "curious" keeps watching the
			// same player.
			if (!response.equals("curious")) {
				this.cooldown = 100;
				this.visitor = null;
			}
		}
		return true;
	}

	/**
	 * The player's horizontal speed squared must stay below 0.06, and the player must be within 24
	 * blocks of the owner's home (576).
	 */
	private boolean validVisitor() {
		return this.visitor != null && this.visitor.isAlive() && !this.visitor.isSpectator()
			&& this.visitor.level() == this.owner.level() && this.owner.distanceToSqr(this.visitor) <= 36
			&& this.visitor.blockPosition().distSqr(this.owner.getHome()) <= 576
			&& this.visitor.getDeltaMovement().horizontalDistanceSqr() < 0.06 && this.owner.hasLineOfSight(this.visitor);
	}

	/**
	 * Sets a 200-tick cooldown, the longest this class uses, on top of clearing both targets.
	 */
	void interrupt() {
		this.visitor = null;
		this.automatonVisitor = null;
		this.attention = 0;
		this.cooldown = 200;
	}
}
