package com.valdeno.entity.combat;

import java.util.List;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The boss tests' arena: a boss hatched from its egg at the origin, and the players who meet it. */
public final class Bosses {
    private Bosses() {
    }

    /** A survival player with its own name (revivals are remembered by player), on the floor at (x, z). */
    public static ServerPlayer player(ServerLevel level, String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, 64, z);
        level.addFreshEntity(player);
        return player;
    }

    /** The player uses the egg on the grass at the origin, so the boss stands at (0.5, 64, 0.5). */
    public static <T extends Entity> T hatch(ServerLevel level, ServerPlayer player, SpawnEggItem egg, Class<T> kind) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP, new BlockPos(0, 63, 0), false));
        return level.getEntitiesOfClass(kind, new AABB(new BlockPos(0, 64, 0))).getFirst();
    }

    /** The ids of the items lying in the level. */
    public static List<String> drops(ServerLevel level) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-30, 0, -30, 30, 100, 30)).stream()
                .map(item -> BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString()).toList();
    }

    /** Ticks until the check holds, at most the given ticks; false if it never did. */
    public static boolean tickUntil(ServerLevel level, int ticks, java.util.function.BooleanSupplier check) {
        for (int i = 0; i < ticks; i++) {
            TestWorld.tick(level, 1);
            if (check.getAsBoolean()) return true;
        }
        return false;
    }
}
