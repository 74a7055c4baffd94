/*
 * Runs once per client tick to add ambient particles around the camera. Every third tick it
 * samples random nearby blocks and puffs spores or glow above mire and sanctuary blocks. Every
 * twentieth tick it counts down the bird and rainbow timers. In forest biomes by day, it then
 * spawns a bird flock or a rainbow at an open-sky point in a random direction. Per-world counters
 * reset whenever the client level object changes, and the shared particle budget is reset and
 * ticked alongside them.
 */
package com.valdeno.client.ambient;

import com.valdeno.ValdenoMod;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.entity.tocon.GuardianParticles;
import com.valdeno.world.ResinWardField;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** Client-only woods particles and silent authored-zone atmosphere. */
public final class WoodlandAtmosphere {
	private static final TagKey<Biome> FORESTS =
			TagKey.create(Registries.BIOME, ValdenoMod.id("has_tocon_grove"));
	private static Object world;
	private static int ticks, birdDelay, rainbowDelay, sinceRain;

	private WoodlandAtmosphere() {}

	/**
	 * A rainbow needs daylight, no rain or thunder, and rain that ended 1 to 6000 ticks ago; a
	 * sinceRain of 0 means rain was seen on this tick.
	 */
	public static boolean rainbowWeather(boolean daylight, boolean raining, boolean thundering, int sinceRain) {
		return daylight && !raining && !thundering && sinceRain > 0 && sinceRain <= 6000;
	}

	public static void initialize() {
		ClientTickEvents.END_CLIENT_TICK.register(WoodlandAtmosphere::tick);
	}

	private static void tick(Minecraft client) {
		ClientLevel level = client.level;
		ResinWardField.reset(level);
		if (world != level) {
			// sinceRain starts at 6001, one past the rainbow window, so no rainbow appears until
			// rain has been seen and then stopped.
			world = level; ticks = 0; birdDelay = 160; rainbowDelay = 900; sinceRain = 6001;
			AmbientParticleBudget.reset(level);
		}
		if (level == null || client.isPaused()) return;
		AmbientParticleBudget.tick(level);
		sinceRain = level.isRaining() ? 0 : Math.min(6001, sinceRain + 1);
		ticks++;
		Entity camera = client.getCameraEntity();
		if (camera == null) return;
		BlockPos pos = camera.blockPosition();
		if (!level.hasChunkAt(pos)) return;
		if (ticks % 3 == 0 && client.options.particles().get() != ParticleStatus.MINIMAL)
			spawnSanctuaryAndMireAtmosphere(level, camera);
		if (ticks % 20 != 0) return;
		birdDelay = Math.max(0, birdDelay - 20);
		rainbowDelay = Math.max(0, rainbowDelay - 20);
		// Carries on when either timer has reached zero; each branch below rechecks its own timer.
		if ((birdDelay > 0 && rainbowDelay > 0) || client.options.particles().get() == ParticleStatus.MINIMAL) return;
		if (!level.getBiome(pos).is(FORESTS)) return;
		// floorMod keeps the time of day in 0 to 23999 even for negative clock values; daylight
		// spans 1000 to 11500.
		long day = Math.floorMod(level.getOverworldClockTime(), 24000L);
		boolean daylight = day >= 1000L && day <= 11500L;
		if (!daylight || level.isThundering()) return;

		RandomSource random = level.getRandom();
		double yaw = random.nextDouble() * Math.PI * 2.0;
		double dx = Math.cos(yaw), dz = Math.sin(yaw);
		// Picks a point 28 blocks out horizontally and 20 up. Both effects skip unloaded or
		// roofed-over points, and a skip leaves the timer at zero, so the attempt repeats 20 ticks
		// later.
		BlockPos sky = BlockPos.containing(camera.getX() + dx * 28.0, camera.getY() + 20.0, camera.getZ() + dz * 28.0);
		if (!level.hasChunkAt(sky) || !level.canSeeSky(sky)) return;

		if (birdDelay == 0 && !level.isRaining()) {
			// The next flock comes 240 to 719 ticks later, counted down in steps of 20.
			birdDelay = 240 + random.nextInt(480);
			// The velocity (-dz, dx) is perpendicular to the camera-to-point direction, so the
			// three staggered birds cross the view instead of flying toward or away from it.
			for (int i = 0; i < 3; i++) level.addParticle(GuardianParticles.WOODLAND_BIRD,
					sky.getX() + i * 1.8, sky.getY() + i * 0.4, sky.getZ() - i * 0.8,
					-0.10 * dz, 0.002, 0.10 * dx);
		}
		if (rainbowDelay == 0 && rainbowWeather(daylight, level.isRaining(), level.isThundering(), sinceRain) && level.canSeeSky(pos.above(2))) {
			BlockPos far = BlockPos.containing(camera.getX() + dx * 42.0, camera.getY() + 18.0, camera.getZ() + dz * 42.0);
			if (!level.hasChunkAt(far) || !level.canSeeSky(far)) return;
			// The next rainbow comes 1400 to 2799 ticks later.
			rainbowDelay = 1400 + random.nextInt(1400);
			level.addParticle(GuardianParticles.WOODLAND_RAINBOW,
					camera.getX() + dx * 42.0, camera.getY() + 18.0, camera.getZ() + dz * 42.0,
					0, 0, 0);
		}
	}

	private static void spawnSanctuaryAndMireAtmosphere(ClientLevel level, Entity camera) {
		RandomSource random = level.getRandom();
		BlockPos center = camera.blockPosition();
		for (int i = 0; i < 6; i++) {
			// Takes six samples per call, within 12 blocks horizontally and 4 vertically of the
			// camera block.
			BlockPos position = center.offset(random.nextInt(25) - 12, random.nextInt(9) - 4, random.nextInt(25) - 12);
			if (!level.hasChunkAt(position)) continue;
			BlockState state = level.getBlockState(position);
			if (state.is(CinderwoodBlocks.MIRE)) {
				level.addParticle(ParticleTypes.WARPED_SPORE,
						position.getX() + random.nextDouble(), position.getY() + 1.05 + random.nextDouble() * 0.8, position.getZ() + random.nextDouble(),
						(random.nextDouble() - 0.5) * 0.03, 0.02 + random.nextDouble() * 0.02, (random.nextDouble() - 0.5) * 0.03);
			} else if (state.is(ValdenoBlocks.SANCTUARY_FOUNDATION) || state.is(RestorationBlocks.RESTORED_ALTAR)) {
				double x = position.getX() + random.nextDouble();
				double y = position.getY() + 1.2 + random.nextDouble();
				double z = position.getZ() + random.nextDouble();
				level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
						x, y, z,
						(random.nextDouble() - 0.5) * 0.02, 0.010, (random.nextDouble() - 0.5) * 0.02);
				// About one in three sanctuary puffs also gets a glow particle at the same point.
				if (random.nextInt(3) == 0)
					level.addParticle(ParticleTypes.GLOW, x, y, z, 0, 0.01, 0);
			}
		}
	}
}
