/*
 * Registers a listener that runs after a player breaks a block. When the block is mossy
 * cobblestone, mossy stone bricks, chiseled stone bricks or the restored altar, every living
 * Stoneback near it is told through witnessDamage who broke which position. Each call to
 * initialize registers one more listener.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.block.RestorationBlocks;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public final class StonebackTerritoryEvents {
    private StonebackTerritoryEvents() {}

    public static void initialize() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // The cast relies on the event always passing a server world.
            ServerLevel server = (ServerLevel) world;
            if (state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.MOSSY_STONE_BRICKS)
                    || state.is(Blocks.CHISELED_STONE_BRICKS) || state.is(RestorationBlocks.RESTORED_ALTAR)) {
                // AABB(pos) is the broken block's cube grown 13 blocks on every side, giving a
                // 27-block box rather than a sphere, so the corners reach further than 13.
                for (StonebackEntity guardian : server.getEntitiesOfClass(StonebackEntity.class,
                        new AABB(pos).inflate(13), LivingEntity::isAlive)) {
                    guardian.witnessDamage(player, pos);
                }
            }
        });
    }
}
