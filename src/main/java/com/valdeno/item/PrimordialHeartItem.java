package com.valdeno.item;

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
import net.minecraft.world.level.Level;

/**
 * The Bastion's jade heart. One-use burst with a long cooldown: it heals, hardens the player and
 * roots nearby hostiles in place.
 */
public final class PrimordialHeartItem extends Item {
    /**
     * 420 ticks is 21 seconds, the same as the tide heart.
     */
    private static final int COOLDOWN_TICKS = 420;

    public PrimordialHeartItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        // The cooldown is set on both sides before the server check, so the client sees it at
        // once.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        if (level instanceof ServerLevel server) {
            player.heal(6.0F);
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 200, 0, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, true, true));
            server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.4F, 0.7F);
            BossHeartResonance.triggerIfNearBoss(server, player, "jade");

            // Hostile mobs within 7.5 blocks are rooted: Slowness III for 6 seconds.
            for (LivingEntity enemy : server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7.5D), e -> e != player && e.isAlive() && e instanceof Enemy)) {
                enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 2));
            }
        }

        return InteractionResult.SUCCESS;
    }
}
