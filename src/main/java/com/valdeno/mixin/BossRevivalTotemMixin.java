/*
 * When the client looks up which item to show in the revival animation, a nearby boss takes over
 * the lookup. The handler scans living entities around the player, keeps the one with the smallest
 * squared distance among the accepted boss types, and returns a new visage stack for it, which
 * cancels the vanilla method. If no boss matches, it returns without setting a value and the
 * vanilla lookup continues.
 */
package com.valdeno.mixin;

import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tocon.RootGuardianEntity;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.item.ValdenoItems;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows the visage of the closest living boss in the revival animation.
 * Proximity wins: Bastion or Root Guardian → Jade visage; Tide → Tide visage;
 * Wind → Wind visage; Cinder guardian → Cinder visage.
 * If no boss is near, the vanilla lookup runs unchanged.
 */
@Mixin(ClientPacketListener.class)
public abstract class BossRevivalTotemMixin {

    /**
     * Because the injection is at HEAD and cancellable, setReturnValue skips the original body,
     * while a plain return lets it run.
     */
    @Inject(method = "findTotem", at = @At("HEAD"), cancellable = true)
    private static void valdeno$useBossVisageForElementalRevival(Player player, CallbackInfoReturnable<ItemStack> cir) {
        if (player == null) return;
        Level level = player.level();

        // Find the closest living boss within 56 blocks.
        AABB box = player.getBoundingBox().inflate(56);
        LivingEntity best = null;
        // Starting at Double.MAX_VALUE means the first matching entity always becomes best;
        // squared distances keep the same order as real distances, so no square root is needed.
        double bestDist = Double.MAX_VALUE;

        // The search box is the player's box grown 56 in every direction, so it is a cube rather
        // than a sphere: a boss near a corner, about 97 blocks away, still counts. Cinder
        // creatures pass only when their type is the guardian.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, s -> s.isAlive() &&
                (s instanceof BastionEntity || s instanceof TideEntity || s instanceof WindEntity || s instanceof RootGuardianEntity ||
                 (s instanceof CinderCreatureEntity c && c.getType() == CinderRegistration.GUARDIAN)))) {
            double d = e.distanceToSqr(player);
            // With strict less-than, on a tie the entity listed first is kept.
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        
        if (best instanceof BastionEntity || best instanceof RootGuardianEntity) {
            cir.setReturnValue(new ItemStack(ValdenoItems.JADE_BOSS_VISAGE));
        } else if (best instanceof TideEntity) {
            cir.setReturnValue(new ItemStack(ValdenoItems.TIDE_BOSS_VISAGE));
        } else if (best instanceof WindEntity) {
            cir.setReturnValue(new ItemStack(ValdenoItems.WIND_BOSS_VISAGE));
        } else if (best instanceof CinderCreatureEntity) {
            cir.setReturnValue(new ItemStack(ValdenoItems.CINDER_BOSS_VISAGE));
        }
    }
}
