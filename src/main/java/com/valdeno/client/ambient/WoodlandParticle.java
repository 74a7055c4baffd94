/*
 * Renders the four ambient particle types as fading, camera-facing quads. initialize registers one
 * provider per type. Each provider first claims a budget ticket and creates no particle when none
 * is free; the particle releases that ticket once, when it is removed. The two apparition kinds
 * drift toward the nearest resin ward and vanish on reaching it. Birds cycle four sprite frames,
 * and the rainbow is a large, slow fade.
 */
package com.valdeno.client.ambient;

import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.world.ResinWardField;

import java.util.List;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

/** Billboarded motes for Tocon Grove's quiet ambient effects. */
public final class WoodlandParticle extends SingleQuadParticle {
	private final SpriteSet frames;
	/**
	 * Kinds 0 and 1 are the haunting soul and hand, 2 the bird and 3 the rainbow, matching the
	 * registration order in initialize.
	 */
	private final int kind;
	private final AmbientParticleBudget.Ticket ticket;
	private boolean released;
	private Vec3 ward;

	private WoodlandParticle(ClientLevel level, double x, double y, double z,
			double dx, double dy, double dz, SpriteSet frames, int kind,
			AmbientParticleBudget.Ticket ticket) {
		super(level, x, y, z, dx, dy, dz, frames.first());
		this.frames = frames;
		this.kind = kind;
		this.ticket = ticket;
		this.xd = dx; this.yd = dy; this.zd = dz;
		this.hasPhysics = false;
		this.gravity = 0.0F;
		this.friction = 1.0F;
		// These lifetimes match the ones passed to claim in initialize, so each ticket covers its
		// particle's life.
		this.lifetime = kind == 0 ? 80 : kind == 1 ? 60 : kind == 2 ? 180 : 640;
		this.quadSize = kind == 0 ? 0.42F : kind == 1 ? 0.40F : kind == 2 ? 0.55F : 10.0F;
		this.alpha = 0.0F;
		setSpriteFromAge(frames);
	}

	protected Layer getLayer() { return Layer.TRANSLUCENT; }

	@Override
	protected int getLightCoords(float delta) {
		// Only birds take real world light; the other kinds draw at full brightness.
		return kind == 2 ? super.getLightCoords(delta) : 0xF000F0;
	}

	@Override
	public void tick() {
		super.tick();
		if (removed) return;
		if (kind < 2) {
			// The nearest ward is looked up every eighth tick and reused in between.
			if (age % 8 == 0) ward = ResinWardField.nearest(level, new Vec3(x, y, z));
			if (ward != null) {
				Vec3 to = ward.subtract(x, y, z);
				double distance = to.length();
				if (distance < 0.2) { remove(); return; }
				// Moves at a fixed 0.08 blocks per tick toward the ward, tinted amber; within 0.2
				// blocks the particle is removed.
				Vec3 seek = to.scale(0.08 / Math.max(distance, 0.01));
				xd = seek.x; yd = seek.y; zd = seek.z;
				setColor(1.0F, 0.69F, 0.32F);
			} else setColor(1.0F, 1.0F, 1.0F);
		}
		if (kind == 2)
			setSprite(frames.get((age / 5) % 4, 3));
		else
			setSpriteFromAge(frames);
		this.oRoll = this.roll;
		if (kind == 0) this.roll = (float)(Math.sin(age * 0.09) * 0.08);
		// The fade factor is the smaller of fade-in and fade-out. A soul at age 6 of 80 gets
		// min(0.5, 3.7) = 0.5, times 0.42, for an alpha of 0.21.
		float in = Math.min(age / (kind == 3 ? 60.0F : 12.0F), (lifetime - age) / (kind == 3 ? 80.0F : 20.0F));
		setAlpha(Math.max(0.0F, Math.min(1.0F, in)) * (kind < 2 ? 0.42F : kind == 3 ? 0.48F : 0.90F));
	}

	@Override
	public void remove() {
		if (!released) { AmbientParticleBudget.release(ticket); released = true; }
		super.remove();
	}

	public static void initialize() {
		ParticleProviderRegistry providers = ParticleProviderRegistry.getInstance();
		List<SimpleParticleType> types = List.of(
				GuardianParticles.HAUNTING_SOUL, GuardianParticles.HAUNTING_HAND,
				GuardianParticles.WOODLAND_BIRD, GuardianParticles.WOODLAND_RAINBOW);
		for (int i = 0; i < types.size(); i++) {
			int kind = i;
			AmbientParticleBudget.Kind budget = i < 2 ? AmbientParticleBudget.Kind.APPARITION
					: i == 2 ? AmbientParticleBudget.Kind.BIRD : AmbientParticleBudget.Kind.RAINBOW;
			providers.register(types.get(i), frames -> (type, level, x, y, z, dx, dy, dz, random) -> {
				AmbientParticleBudget.Ticket ticket = AmbientParticleBudget.claim(level, budget,
						kind == 0 ? 80 : kind == 1 ? 60 : kind == 2 ? 180 : 640);
				// A null ticket means the kind's budget is full, so no particle is built.
				return ticket == null ? null : new WoodlandParticle(level, x, y, z, dx, dy, dz, frames, kind, ticket);
			});
		}
	}
}
