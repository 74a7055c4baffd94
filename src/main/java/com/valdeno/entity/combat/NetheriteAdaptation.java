package com.valdeno.entity.combat;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Netherite adaptation utilities: bosses scale their threat with the amount of
 * Netherite equipment their target wears.
 */
public final class NetheriteAdaptation {

    private NetheriteAdaptation() {}
    
    /**
     * Count how many equipped items are Netherite, capped at 6
     */
    public static int countNetherite(LivingEntity entity) {
        // A null entity counts as wearing nothing.
        if (entity == null) return 0;
        
        int count = 0;
        // Every equipment slot is scanned, so held items count as well as armour.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                String itemId = BuiltInRegistries.ITEM.getKey(
                    stack.getItem()
                ).getPath();
                // Only the registry path is matched, by substring. Any item from any namespace
                // whose path contains "netherite" counts.
                if (itemId.contains("netherite")) {
                    count++;
                }
            }
        }
        // The cap keeps the multipliers below bounded when callers pass this count.
        return Math.min(count, 6);
    }
    
    /**
     * Calculate damage multiplier based on Netherite pieces
     * Each piece: +12% damage
     */
    public static float damageMultiplier(int netheriteCount) {
        // No cap is applied here. At the capped count of 6 the result is 1.72.
        return 1.0f + (0.12f * netheriteCount);
    }
    
    /**
     * Calculate armor pierce bonus based on Netherite
     * 1.5 armor points per Netherite piece
     */
    public static float armorPiercingBonus(int netheriteCount) {
        // At the capped count of 6 this gives 9.0 points.
        return 1.5f * netheriteCount;
    }
    
    /**
     * Calculate recovery time reduction based on Netherite
     * Each piece reduces recovery by 2 ticks, up to 10 ticks
     */
    public static int recoveryReduction(int netheriteCount) {
        // The 10-tick ceiling is reached at 5 pieces.
        return Math.min(netheriteCount * 2, 10);
    }
    
    /**
     * Disable the target's shield if it is a blocking player
     * 
     * @return true if the shield was disabled
     */
    public static boolean checkAndBreakShield(LivingEntity target) {
        if (target instanceof Player player) {
            if (player.isBlocking()) {
                // The stack is captured before stopUsingItem, which clears the player's use item.
                ItemStack shield = player.getUseItem();
                player.stopUsingItem();
                
                // Add cooldown to shield
                player.getCooldowns().addCooldown(shield, 100); // 5 second cooldown
                
                // Play shield break effect
                player.level().broadcastEntityEvent(player, (byte) 30);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Emit themed aura particles around the boss every 6 ticks
     * while its target wears Netherite
     */
    public static void emitTitanAura(ServerLevel level, 
                                          LivingEntity boss, String bossType, int netheriteCount) {
        // Runs only on every sixth boss tick, and only when the count is positive.
        if (netheriteCount <= 0 || boss.tickCount % 6 != 0) return;
        
        // Particles are centred at 60% of the boss's height.
        Vec3 pos = boss.position().add(0.0, boss.getBbHeight() * 0.6, 0.0);
        
        // Boss-specific particle colors matching their theme
        switch (bossType) {
            case "tide":
                level.sendParticles(ParticleTypes.NAUTILUS,
                    pos.x, pos.y, pos.z, 5, 0.7, 0.4, 0.7, 0.08);
                level.sendParticles(ParticleTypes.GLOW_SQUID_INK,
                    pos.x, pos.y, pos.z, 3, 0.5, 0.3, 0.5, 0.02);
                break;
                
            case "jade":
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    pos.x, pos.y, pos.z, 4, 0.6, 0.4, 0.6, 0.02);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.x, pos.y, pos.z, 2, 0.8, 0.5, 0.8, 0.05);
                break;
                
            case "wind":
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    pos.x, pos.y, pos.z, 5, 0.8, 0.6, 0.8, 0.05);
                level.sendParticles(ParticleTypes.CLOUD,
                    pos.x, pos.y, pos.z, 3, 0.5, 0.3, 0.5, 0.03);
                break;
        }
    }
}
