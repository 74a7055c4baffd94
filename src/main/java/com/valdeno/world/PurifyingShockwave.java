/*
 * Performs a server-side purifying burst at a point in three stages. First it plays sounds and
 * sends rings of particles, then it swaps corrupted blocks inside a cylinder for ordinary ones,
 * and finally it resets effects on server players in a box around the point. With a radius of 0 no
 * rings are drawn, but the center column is still purified and players within 12 blocks are still
 * affected.
 */
package com.valdeno.world;

import com.valdeno.block.CinderwoodBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Restores corrupted terrain around a point and heals nearby players in one bright burst. */
public final class PurifyingShockwave {
    private PurifyingShockwave() {}

    public static void cleanse(ServerLevel level, BlockPos center, int radius) {
        // A null player makes each sound go to every nearby listener.
        level.playSound(null, center, SoundEvents.BEACON_ACTIVATE, SoundSource.WEATHER, 2.5f, 0.9f);
        level.playSound(null, center, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 2.0f, 1.1f);
        level.playSound(null, center, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.5f, 1.2f);
        // Rings are drawn at radii 1, 3, 5 and so on; count = r * 8 keeps the gap between points
        // about 0.79 blocks, so r = 5 gives 40 points 9 degrees apart.
        for (int r = 1; r <= radius; r += 2) {
            int count = r * 8;
            for (int i = 0; i < count; i++) {
                double angle = Math.PI * 2 / count * i;
                double x = center.getX() + 0.5 + Math.cos(angle) * r;
                double z = center.getZ() + 0.5 + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, center.getY() + 0.8, z,
                        1, 0.1, 0.2, 0.1, 0.05);
                level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, center.getY() + 1.2, z,
                        1, 0.2, 0.3, 0.2, 0.1);
            }
        }
        // A single explosion particle two blocks above the center is purely visual and breaks no
        // blocks.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.getX() + 0.5, center.getY() + 2.0,
                center.getZ() + 0.5, 1, 0, 0, 0, 0);
        int radiusSqr = radius * radius;
        // Comparing squared horizontal offsets makes the area a disc: with radius 3, offset (2,2)
        // gives 8 and is kept, while (3,1) gives 10 and is skipped. The 9 layers from -4 to 4 make
        // it a cylinder.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radiusSqr) continue;
                for (int y = -4; y <= 4; y++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // In the else-if chain the first matching branch replaces the block with
                    // UPDATE_ALL, and unlisted blocks stay as they are. Withered grass and
                    // corrupted ferns become ferns when (x + z) % 3 is 0 and poppies otherwise;
                    // Java's remainder keeps the sign, so x + z = -3 gives a fern and -1 a poppy.
                    if (state.is(CinderwoodBlocks.MIRE)) level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.CORRUPTED_GRASS)) level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.CORRUPTED_DIRT)) level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.CORRUPTED_STONE)) level.setBlock(pos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.CORRUPTED_COBBLESTONE)) level.setBlock(pos, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.WITHERED_GRASS) || state.is(CinderwoodBlocks.CORRUPTED_FERN))
                        level.setBlock(pos, (x + z) % 3 == 0 ? Blocks.FERN.defaultBlockState() : Blocks.POPPY.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.CHARRED_LOG)) level.setBlock(pos, Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
                    else if (state.is(CinderwoodBlocks.LEAVES)) level.setBlock(pos, Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // The player box is a cube around the center block grown by radius + 12, so it reaches
        // wider than the purified disc: radius 8 covers 20 blocks each way.
        AABB box = new AABB(center).inflate(radius + 12);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            // Clearing every effect first, then adding new ones, ensures the new buffs are not
            // wiped; durations are in ticks, so 300 is 15 seconds and 1200 is one minute, with
            // amplifier 1 meaning level II.
            player.removeAllEffects();
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 1));
            player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 100, 0));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 1200, 1));
        }
    }
}
