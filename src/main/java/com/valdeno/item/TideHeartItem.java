/*
 * An active heart that, on use, sets a 420-tick cooldown on both sides and does the rest only on
 * the server. The server clears the player's fire and heals them, then applies one of two buff
 * sets chosen by wetness. It calls BossHeartResonance with "tide" and bursts nearby entities
 * outward with damage and debuffs.
 */
package com.valdeno.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TideHeartItem extends Item {
    /**
     * 420 ticks is 21 seconds.
     */
    private static final int COOLDOWN_TICKS = 420;

    public TideHeartItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        if (!level.isClientSide()) {
            // Wet players get longer Conduit Power, Dolphin's Grace and Regeneration II. Dry
            // players get Resistance instead of Dolphin's Grace, with shorter durations.
            boolean inWaterOrRain = player.isInWaterOrRain();
            player.clearFire();
            player.heal(6.0F);
            if (inWaterOrRain) {
                player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 400, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 400, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 800, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 180, 1, false, true, true));
            } else {
                player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 240, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 500, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 200, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, true, true));
            }

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.2F, 1.1F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.0F, 0.9F);

            if (level instanceof ServerLevel server) {
                // Called on every server-side use, before the particles and the blast.
                BossHeartResonance.triggerIfNearBoss(server, player, "tide");
                server.sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY() + 0.6D, player.getZ(), 55, 2.0D, 0.6D, 2.0D, 0.12D);
                server.sendParticles(ParticleTypes.BUBBLE_POP, player.getX(), player.getY() + 0.8D, player.getZ(), 35, 1.4D, 0.5D, 1.4D, 0.05D);
                server.sendParticles(ParticleTypes.DOLPHIN, player.getX(), player.getY() + 1.2D, player.getZ(), 12, 1.0D, 0.5D, 1.0D, 0.02D);

                Vec3 look = player.getLookAngle();
                // The box reaches 7.5 blocks around the player. The filter also accepts any living
                // entity the player can see, so visible animals, villagers or other players are
                // hit as well as Enemy types.
                for (LivingEntity enemy : server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7.5D), e -> e != player && e.isAlive() && (e instanceof Enemy || player.hasLineOfSight(e)))) {
                    // Creative and spectator players are skipped entirely: no knockback, damage or
                    // debuffs.
                    if (enemy instanceof Player otherPlayer && (otherPlayer.isCreative() || otherPlayer.isSpectator())) {
                        continue;
                    }
                    enemy.clearFire();
                    Vec3 away = enemy.position().subtract(player.position()).normalize();
                    // Mixes 0.7 of the push away from the player with 0.8 of the look direction.
                    // An enemy due east (1,0,0) of a player facing north (0,0,-1) gets (0.7, 0,
                    // -0.8).
                    Vec3 knock = away.scale(0.7D).add(look.scale(0.8D));
                    // knockback pushes opposite to its x/z arguments, so negating them sends the
                    // target along knock, at strength 1.5.
                    enemy.knockback(1.5D, -knock.x, -knock.z, player.damageSources().mobAttack(player), 0.0F);
                    enemy.hurtServer(server, server.damageSources().magic(), 7.0F);
                    enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 1));
                    enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
                }
            }
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip keys use the tide_jade_heart prefix, not the item's class name.
        tooltip.accept(Component.translatable("item.valdeno.tide_jade_heart.active").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        tooltip.accept(Component.translatable("item.valdeno.tide_jade_heart.desc").withStyle(ChatFormatting.BLUE));
        tooltip.accept(Component.translatable("item.valdeno.tide_jade_heart.cooldown").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("item.valdeno.tide_jade_heart.lore").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }
}
