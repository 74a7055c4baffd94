package com.valdeno.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Bastion's jade heart. Used near a boss of another element it sets off that boss's jade
 * resonance, with the tide heart's long cooldown. The wind core is the same heart for wind.
 */
public class PrimordialHeartItem extends Item {
    /**
     * 420 ticks is 21 seconds, the same as the tide heart.
     */
    private static final int COOLDOWN_TICKS = 420;

    private final String element;

    public PrimordialHeartItem(Item.Properties properties) {
        this(properties, "jade");
    }

    PrimordialHeartItem(Item.Properties properties, String element) {
        super(properties);
        this.element = element;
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
            BossHeartResonance.triggerIfNearBoss(server, player, element);
        }

        return InteractionResult.SUCCESS;
    }
}
