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
import net.minecraft.world.phys.Vec3;

/**
 * The wind boss's core. One-use gust with a long cooldown: it lightens the player and blows nearby
 * hostiles away.
 */
public final class WindCoreItem extends Item {
    /**
     * 420 ticks is 21 seconds, the same as the tide heart.
     */
    private static final int COOLDOWN_TICKS = 420;

    public WindCoreItem(Item.Properties properties) {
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
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, true, true));
            server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.2F, 1.0F);
            BossHeartResonance.triggerIfNearBoss(server, player, "wind");

            // Hostile mobs within 7.5 blocks are blown straight away from the player.
            for (LivingEntity enemy : server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7.5D), e -> e != player && e.isAlive() && e instanceof Enemy)) {
                Vec3 away = enemy.position().subtract(player.position()).normalize();
                // knockback pushes opposite to the (x, z) it receives, hence the negation.
                enemy.knockback(1.5D, -away.x, -away.z, player.damageSources().mobAttack(player), 0.0F);
            }
        }

        return InteractionResult.SUCCESS;
    }
}
