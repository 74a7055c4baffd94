/*
 * Gives a handheld item two effects. Using it on the server strikes at most five living monsters
 * near the player, sends out ash and flame particles and a sound, then sets a 100-tick cooldown
 * and costs durability. Hitting an enemy with it sets the target burning. Both effects run only on
 * the server and cost no durability in creative mode.
 */
package com.valdeno.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class VaraDeRescoldoItem extends Item {
    public VaraDeRescoldoItem(Properties settings) { super(settings); }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // While the stack is on cooldown, use returns PASS before any effect, cooldown or wear
        // happens.
        if (user.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        if (world instanceof ServerLevel server) {
            Vec3 look = user.getViewVector(1.0F);
            double count = 0;
            for (Monster hostile : server.getEntitiesOfClass(Monster.class, user.getBoundingBox().inflate(4.0), Entity::isAlive)) {
                Vec3 to = hostile.position().subtract(user.position());
                // Because && binds before ||, a monster is skipped if it is more than 4 blocks
                // away (squared 16), or if it is outside the forward cone (dot below 0.35) and
                // also farther than about 1.41 blocks (squared 2). For example, a monster 3 blocks
                // straight behind gives dot -1 and squared distance 9, so it is skipped, while one
                // 1 block behind is still hit.
                if (to.lengthSqr() > 16.0 || to.normalize().dot(look) < 0.35 && to.lengthSqr() > 2.0) continue;
                // The x/z offset runs from the monster toward the player, which is the source
                // direction knockback uses to push the monster away.
                hostile.knockback(1.15, user.getX() - hostile.getX(), user.getZ() - hostile.getZ(), world.damageSources().playerAttack(user), 0.0F);
                hostile.hurtServer(server, server.damageSources().playerAttack(user), 2.0F);
                // Pre-increment counts this monster first, so the loop ends right after the fifth
                // monster it affects.
                if (++count >= 5) break;
            }
            Vec3 origin = user.getEyePosition().add(look.scale(1.2));
            server.sendParticles(ParticleTypes.ASH, origin.x, origin.y, origin.z, 20, 0.8, 0.45, 0.8, 0.06);
            server.sendParticles(ParticleTypes.SMALL_FLAME, origin.x, origin.y - 0.2, origin.z, 8, 0.65, 0.25, 0.65, 0.035);
            server.playSound(null, user.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8F, 1.3F);
            // At 20 ticks per second, 100 ticks is five seconds.
            user.getCooldowns().addCooldown(stack, 100);
            // Wear goes to the slot that matches the hand used, so an offhand use damages the
            // offhand stack.
            if (!user.isCreative()) stack.hurtAndBreak(2, user, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Burning and wear happen only on the server side.
        if (attacker.level() instanceof ServerLevel) {
            target.igniteForSeconds(2.0F);
            if (attacker instanceof Player player && !player.isCreative()) stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }
}
