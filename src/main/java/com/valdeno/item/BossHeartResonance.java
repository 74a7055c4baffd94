/*
 * Punishes one nearby boss when a themed heart item is used, picking the effect from the heart's
 * theme and the boss's theme. triggerIfNearBoss looks for the nearest eligible Bastion, then Tide,
 * then Wind boss inside a box around the player. The first branch whose heart kind and boss type
 * match applies damage, effects, particles and sounds, then ends the call, so at most one boss is
 * hit per call. Each branch also sends the player an action-bar message keyed to the pairing
 * through notifyPlayer.
 */
package com.valdeno.item;

import com.valdeno.block.NatureBlocks;
import com.valdeno.entity.bastion.BastionEffectEntity;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.combat.BossAttackEntity;
import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.wind.WindEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cross-boss resonance: when the player uses a heart item near a boss of a
 * different theme, that boss receives an extra punishment depending on the
 * heart's theme.
 */
public final class BossHeartResonance {

    /** Radius within which a boss counts as "in the fight" for resonance. */
    private static final double RESONANCE_RANGE = 36.0;

    private BossHeartResonance() {}

    /** Send a short ActionBar hint to the player, as a translatable text component. */
    private static void notifyPlayer(Player player, String key, ChatFormatting color) {
        // Only a server-side player has a network connection, so on any other Player nothing is
        // sent. The packet goes to this one player, not to everyone nearby.
        if (player instanceof ServerPlayer sp && sp.connection != null) {
            sp.connection.send(new ClientboundSetActionBarTextPacket(
                    Component.translatable(key).withStyle(color, ChatFormatting.BOLD)));
        }
    }

    /**
     * If a boss of a different theme than the heart is nearby, applies a
     * resonance punish based on the heart's theme versus that boss's theme.
     */
    public static void triggerIfNearBoss(ServerLevel world, Player player, String heartKind) {
        // inflate grows the box by 36 on every side, so the search area is a cube, not a sphere. A
        // boss near a corner of the cube, roughly 62 blocks away diagonally, still counts.
        AABB box = player.getBoundingBox().inflate(RESONANCE_RANGE);

        // Nearest real Bastion nearby; illusion clones and absorbing Bastions are excluded.
        BastionEntity jade = world.getEntitiesOfClass(BastionEntity.class, box,
                b -> b.isAlive() && !b.isIllusion() && !b.isAbsorbing()).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        // A "jade" heart skips the Bastion. Any kind other than "tide" or "wind" also falls
        // through to the Tide check below without returning, even when a Bastion is close.
        if (jade != null && !heartKind.equals("jade")) {
            // Jade pause + extra reaction by theme.
            if (heartKind.equals("tide")) {
                jade.grantElementalRevivalPause(world);
                jade.hurtServer(world, world.damageSources().playerAttack(player), 14f);
                // Amplifier 1 means Slowness II, and 140 ticks is 7 seconds at 20 ticks per
                // second.
                jade.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 140, 1));
                world.sendParticles(ParticleTypes.SPLASH, jade.getX(), jade.getY() + 1.5, jade.getZ(),
                        45, 1.5, 1.0, 1.5, 0.2);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, jade.getX(), jade.getY() + 1.5, jade.getZ(),
                        35, 1.8, 1.0, 1.8, 0.08);
                world.playSound(null, jade.blockPosition(),
                        net.minecraft.sounds.SoundEvents.CHORUS_FLOWER_GROW,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.9f);
                world.playSound(null, jade.blockPosition(),
                        net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 1.2f);

                // Visible bloom of orchids and ferns on free spots around the Bastion.
                BlockPos bPos = jade.blockPosition();
                // Both loops step by 2 from -3 to 3, giving offsets -3, -1, 1 and 3. That makes 16
                // candidate spots at the Bastion's own height, and the column he stands in is
                // never among them.
                for (int dx = -3; dx <= 3; dx += 2) {
                    for (int dz = -3; dz <= 3; dz += 2) {
                        BlockPos target = bPos.offset(dx, 0, dz);
                        // A flower is placed only in air that sits on a solid block. Occupied or
                        // floating spots are skipped, so fewer than 16 may appear.
                        if (!world.getBlockState(target).isAir()) continue;
                        if (!world.getBlockState(target.below()).isSolid()) continue;
                        // dx + dz is always even, from -6 to 6, and Java's remainder keeps the
                        // sign. Sums of -4, 0 and 4 give an orchid, while -2 or 2 give a fern. For
                        // example, (-3, -1) sums to -4 for an orchid, and (-3, 1) sums to -2, so
                        // -2 % 4 = -2 gives a fern. This yields 8 orchids and 8 ferns in diagonal
                        // stripes.
                        world.setBlock(target, (dx + dz) % 4 == 0
                                ? NatureBlocks.SUN_ORCHID.defaultBlockState()
                                : NatureBlocks.JADE_FERN.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                // Reward the player with a tiny bit of Living Lichen.
                ItemEntity drop = new ItemEntity(world, jade.getX(), jade.getY() + 1.2, jade.getZ(),
                        new ItemStack(ValdenoItems.LIVING_LICHEN, 2));
                world.addFreshEntity(drop);
                notifyPlayer(player, "message.valdeno.resonance.jade_from_tide", ChatFormatting.AQUA);
                // Returning here stops the Tide and Wind checks from also firing on the same use.
                return;
            }
            // The illusion sweep uses the same box around the player, not the Bastion. Its
            // predicate checks only isIllusion, not isAlive.
            if (heartKind.equals("wind")) {
                // Despawn every Bastion illusion clone nearby, identified by its illusion status.
                for (BastionEntity illusion : world.getEntitiesOfClass(BastionEntity.class, box,
                        BastionEntity::isIllusion)) {
                    world.sendParticles(ParticleTypes.CLOUD,
                            illusion.getX(), illusion.getY() + 1.0, illusion.getZ(), 20, 0.5, 0.5, 0.5, 0.1);
                    // discard removes the clone outright instead of killing it, so no death
                    // handling runs for it.
                    illusion.discard();
                }
                // Wind vs Bastion: damage, weaken and reveal him.
                jade.grantElementalRevivalPause(world);
                // 18 damage here against 14 for the tide heart. Both are attributed to the player
                // through playerAttack.
                jade.hurtServer(world, world.damageSources().playerAttack(player), 18f);
                jade.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0));
                // Glowing outlines the Bastion through walls for 200 ticks (10 seconds). It
                // outlasts the 160-tick Weakness.
                jade.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
                world.sendParticles(ParticleTypes.GUST_EMITTER_LARGE,
                        jade.getX(), jade.getY() + 1.2, jade.getZ(), 2, 0.3, 0.3, 0.3, 0.0);
                // This sound constant is a registry holder, so value() unwraps the actual
                // SoundEvent for playSound.
                world.playSound(null, jade.blockPosition(),
                        net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST.value(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.8f);
                notifyPlayer(player, "message.valdeno.resonance.jade_from_wind", ChatFormatting.YELLOW);
                return;
            }
        }

        // Tide boss nearby → penalty.
        TideEntity tide = world.getEntitiesOfClass(TideEntity.class, box,
                t -> t.isAlive() && !t.isAbsorbing()).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        // Absorbing Tide bosses are excluded, so a Tide that is absorbing is never picked even
        // when it is the closest.
        if (tide != null && !heartKind.equals("tide")) {
            if (heartKind.equals("jade")) {
                // The tide field closes and its effects are cleared, then damage + slowness.
                tide.closeField();
                TideEffectEntity.clearOwned(world, tide);
                BossAttackEntity.clearOwned(world, tide);
                tide.grantElementalRevivalPause(world);
                tide.hurtServer(world, world.damageSources().playerAttack(player), 18f);
                // Amplifier 2 is Slowness III, and it lasts 160 ticks, which is 8 seconds.
                tide.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 2));
                // The Bastion stomp effect is reused at the Tide's position with no owner and zero
                // motion.
                BastionEffectEntity.spawn(world, null, "stomp",
                        tide.position(), Vec3.ZERO, 20);
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, tide.getX(), tide.getY() + 1.0, tide.getZ(),
                        35, 1.4, 0.8, 1.4, 0.06);
                world.playSound(null, tide.blockPosition(),
                        net.minecraft.sounds.SoundEvents.ROOTED_DIRT_BREAK,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.8f, 0.6f);
                notifyPlayer(player, "message.valdeno.resonance.tide_from_jade", ChatFormatting.GREEN);
                return;
            }
            if (heartKind.equals("wind")) {
                tide.grantElementalRevivalPause(world);
                // At 22, this is the largest single hit in any branch.
                tide.hurtServer(world, world.damageSources().playerAttack(player), 22f);
                net.minecraft.world.entity.LightningBolt bolt =
                        net.minecraft.world.entity.EntityTypes.LIGHTNING_BOLT.create(world, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
                // EntityType.create can return null, so the visual bolt is only added when one was
                // actually built.
                if (bolt != null) {
                    bolt.setPos(tide.position());
                    // A visual-only bolt shows the flash without the damage or fire a real strike
                    // would cause.
                    bolt.setVisualOnly(true);
                    world.addFreshEntity(bolt);
                }
                world.sendParticles(ParticleTypes.ELECTRIC_SPARK, tide.getX(), tide.getY() + 1.2, tide.getZ(),
                        45, 1.4, 1.0, 1.4, 0.15);
                world.playSound(null, tide.blockPosition(),
                        net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 1.15f);
                notifyPlayer(player, "message.valdeno.resonance.tide_from_wind", ChatFormatting.YELLOW);
                return;
            }
        }

        // Wind boss nearby → penalty.
        WindEntity wind = world.getEntitiesOfClass(WindEntity.class, box,
                w -> w.isAlive() && !w.isDying()).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (wind != null && !heartKind.equals("wind")) {
            if (heartKind.equals("jade")) {
                // Grounds the wind boss + dust plume at his feet.
                wind.grantElementalRevivalPause(world);
                // Gravity is switched back on and the velocity is set straight down at 1.4 blocks
                // per tick. Any horizontal drift is cancelled.
                wind.setNoGravity(false);
                wind.setDeltaMovement(0, -1.4, 0);
                wind.hurtServer(world, world.damageSources().playerAttack(player), 18f);
                wind.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 2));
                world.sendParticles(net.minecraft.core.particles.ParticleTypes.DUST_PLUME,
                        wind.getX(), wind.getY() + 0.8, wind.getZ(), 35, 1.2, 0.8, 1.2, 0.08);
                world.playSound(null, wind.blockPosition(),
                        net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.65f);
                {
                    // Cleanse a 6-block area around the wind boss.
                    com.valdeno.world.PurifyingShockwave.cleanse(world, wind.blockPosition(), 6);
                }
                // No return is needed, because the Wind check is the last one in the method.
                notifyPlayer(player, "message.valdeno.resonance.wind_from_jade", ChatFormatting.GREEN);
            } else if (heartKind.equals("tide")) {
                // Soaks the wind boss — pulls him down and weakens him.
                wind.grantElementalRevivalPause(world);
                wind.setNoGravity(false);
                // Only 20% of horizontal speed is kept. For example, an x speed of 0.5 becomes
                // 0.1, while the vertical speed is forced to -0.8.
                wind.setDeltaMovement(wind.getDeltaMovement().x * 0.2, -0.8, wind.getDeltaMovement().z * 0.2);
                wind.hurtServer(world, world.damageSources().playerAttack(player), 16f);
                wind.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 180, 0));
                world.sendParticles(ParticleTypes.SPLASH, wind.getX(), wind.getY() + 1.2, wind.getZ(),
                        50, 1.5, 1.0, 1.5, 0.2);
                world.sendParticles(com.valdeno.entity.wind.WindVfxParticles.WIND, wind.getX(), wind.getY() + 1.0, wind.getZ(),
                        20, 1.2, 0.6, 1.2, 0.05);
                world.playSound(null, wind.blockPosition(),
                        net.minecraft.sounds.SoundEvents.GENERIC_SPLASH,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.8f);
                notifyPlayer(player, "message.valdeno.resonance.wind_from_tide", ChatFormatting.AQUA);
            }
        }
    }
}
