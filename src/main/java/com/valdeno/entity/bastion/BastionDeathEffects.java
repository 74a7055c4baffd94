package com.valdeno.entity.bastion;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

// Particle and sound bursts selected by variant:
//
//   Variants 0/1 burst outward from the upper core; variant 1 is the larger one,
//   adds a ring of gusts and pushes nearby visible players away from the boss.
//
//   Variants 2/3 use a ring near the ground: variant 2 draws the particles into
//   the core (with a chime), variant 3 sends them outward.
final class BastionDeathEffects {
	/**
	 * Negative variants take the upper branch with variant 1's sound and counts but no gusts or
	 * push. Variants above 3 behave as 3.
	 */
	static void emit(ServerLevel world, BastionDeBroteEntity boss, int variant) {
		// 0.36 puts the ground ring near the feet, and 2.9 is the upper core.
		Vec3 core = boss.position().add(0, variant >= 2 ? .36 : 2.9, 0);
		DustParticleOptions cyan = new DustParticleOptions(0x27E7D7, 1.2f);
		DustParticleOptions green = new DustParticleOptions(0x8ED950, .8f);
		if (variant < 2) {
			world.playSound(null, boss.getX(), boss.getY(), boss.getZ(),
					variant == 0 ? SoundEvents.AMETHYST_BLOCK_BREAK : SoundEvents.BREEZE_DEATH,
					SoundSource.HOSTILE, variant == 0 ? 1.5f : 2f, .7f);
			world.sendParticles(cyan, core.x, core.y, core.z, variant == 0 ? 16 : 55,
					variant == 0 ? .5 : 2, .7, variant == 0 ? .5 : 2, .06);
			world.sendParticles(green, core.x, core.y, core.z, variant == 0 ? 6 : 12,
					.5, .5, .5, .03);
			if (variant == 1) {
				for (int i = 0; i < 24; i++) {
					// 24 gusts spaced π/12 (15°) apart on a radius of 4 blocks.
					double angle = i * Math.PI / 12;
					world.sendParticles(ParticleTypes.GUST, boss.getX() + Math.cos(angle) * 4, boss.getY() + .5,
							boss.getZ() + Math.sin(angle) * 4, 1, 0, 0, 0, 0);
				}
				for (Player p : world.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(9),
						player -> player.isAlive() && !player.isCreative() && !player.isSpectator() && boss.hasLineOfSight(player))) {
					// Only horizontal separation counts, so players above or below are pushed
					// level.
					Vec3 out = p.position().subtract(boss.position()).multiply(1, 0, 1);
					double distance = out.length();
					if (distance > .1 && distance < 9) { // Closer players are pushed harder.
						// The push is 0.35 + 0.5 × (1 − d/9) plus 0.16 upward. At d = 4.5 that is
						// 0.6, and near 9 it falls to 0.35. needsSync sends the new motion to the
						// client.
						p.push(out.normalize().scale(.35 + .5 * (1 - distance / 9)).add(0, .16, 0));
						p.needsSync = true;
					}
				}
			}
		} else {
			for (int i = 0; i < 12; i++) {
				double angle = i * Math.PI / 6;
				// Variant 2 starts at radius 1.1 and reverses motion so particles converge on the
				// core. Variant 3 starts at 0.3 and moves outward.
				Vec3 offset = new Vec3(Math.cos(angle), .2, Math.sin(angle)).scale(variant == 2 ? 1.1 : .3);
				Vec3 motion = offset.normalize().scale(variant == 2 ? -1 : 1);
				// Every third particle is stone, and the rest alternate green and cyan.
				ParticleOptions particle = i % 3 == 0 ? new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()) : i % 3 == 1 ? green : cyan;
				world.sendParticles(particle, core.x + offset.x, core.y + offset.y, core.z + offset.z,
						0, motion.x, motion.y, motion.z, variant == 2 ? .08 : .025);
			}
			if (variant == 2) {
				world.playSound(null, boss.getX(), boss.getY(), boss.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
						SoundSource.HOSTILE, .8f, .6f);
			}
		}
	}
}
