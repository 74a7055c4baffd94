/*
 * Server-side particle bursts for the Bastion boss, each centred on the boss's current position.
 * The mineral, gel and ambient emitters all send through cosmetic, which asks the config to scale
 * the requested count and skips the burst when the scaled count is zero. Helix scales its own
 * point count and sends single particles along a spiral.
 */
package com.valdeno.entity.bastion;

import com.valdeno.core.config.ConfigManager;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Cosmetic-only particle emitters for the Bastion. Most of them route through
 * {@link #cosmetic} so ConfigManager's particle setting scales their counts.
 */
final class BastionCombatEffects {
	private static final DustParticleOptions GREEN = new DustParticleOptions(0x8ED950, 0.8f);
	private static final DustParticleOptions CYAN = new DustParticleOptions(0x27E7D7, 0.9f);

	private BastionCombatEffects() {
	}

	/**
	 * Sends the particle burst with the count adjusted by the config; nothing
	 * is sent when the adjusted count drops to zero.
	 */
	private static void cosmetic(ServerLevel world, ParticleOptions particle, double x, double y, double z,
			int requested, double dx, double dy, double dz, double speed) {
		int count = ConfigManager.get().bastionParticles(requested);
		if (count > 0) {
			world.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
		}
	}

	/**
	 * intensity is the stone-chip count before scaling; the green dust above it is a fixed request
	 * of 6.
	 */
	static void mineral(ServerLevel world, BastionDeBroteEntity boss, int intensity) {
		cosmetic(world, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), boss.getX(), boss.getY() + 0.5,
				boss.getZ(), intensity, 1.0, 0.3, 1.0, 0.06);
		cosmetic(world, GREEN, boss.getX(), boss.getY() + 2.0, boss.getZ(), 6, 0.4, 0.4, 0.4, 0.01);
	}

	static void gel(ServerLevel world, BastionDeBroteEntity boss, int intensity) {
		cosmetic(world, ParticleTypes.ITEM_SLIME, boss.getX(), boss.getY() + 1.0, boss.getZ(),
				intensity, 0.7, 0.5, 0.7, 0.03);
		cosmetic(world, ParticleTypes.SPLASH, boss.getX(), boss.getY() + 0.4, boss.getZ(), 4,
				0.6, 0.2, 0.6, 0.02);
		cosmetic(world, ParticleTypes.BUBBLE_POP, boss.getX(), boss.getY() + 1.0, boss.getZ(),
				3, 0.6, 0.4, 0.6, 0.01);
	}

	/**
	 * stage turns the whole spiral by 0.35 radians per step, so calls with a rising stage make it
	 * rotate.
	 */
	static void helix(ServerLevel world, BastionDeBroteEntity boss, int stage) {
		int points = ConfigManager.get().bastionParticles(12);
		for (int i = 0; i < points; i++) {
			// index maps the scaled point count back onto the 12-step spiral, so fewer points
			// still span its full height. With points = 6, i = 0..5 gives index 0, 2, 4, 6, 8, 10.
			// The loop only runs when points > 0, and Math.max also keeps the divisor at least 1.
			int index = i * 12 / Math.max(1, points);
			// Height rises 0.3 per index and the radius widens with height, so index 10 sits 3.0
			// above the feet at radius 2.8.
			double height = index * 0.3;
			double angle = stage * 0.35 + index * 0.85;
			double radius = 1.0 + height * 0.6;
			world.sendParticles(CYAN, boss.getX() + Math.cos(angle) * radius, boss.getY() + height,
					boss.getZ() + Math.sin(angle) * radius, 1, 0.03, 0.03, 0.03, 0.01);
		}
	}

	/**
	 * SOLID and LIQUID each have their own burst, and any other state gets the cyan one.
	 */
	static void ambient(ServerLevel world, BastionDeBroteEntity boss) {
		if (boss.getMatterState() == BastionDeBroteEntity.State.SOLID) {
			cosmetic(world, GREEN, boss.getX(), boss.getY() + 2.0, boss.getZ(), 2, 0.35, 0.4, 0.35, 0.0);
		} else if (boss.getMatterState() == BastionDeBroteEntity.State.LIQUID) {
			cosmetic(world, ParticleTypes.FALLING_WATER, boss.getX(), boss.getY() + 1.5,
					boss.getZ(), 3, 0.65, 0.5, 0.65, 0.0);
		} else {
			cosmetic(world, CYAN, boss.getX(), boss.getY() + 2.0, boss.getZ(), 3, 0.7, 0.6, 0.7, 0.01);
		}
	}
}
