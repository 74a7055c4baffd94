package com.valdeno;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Starts the mod as the example loader does, and builds the plain worlds the tests play in. */
public final class TestWorld {
    private TestWorld() {
    }

    /** A new level, with the mod started, and a grass floor at y 63 (top at 64) within 24 blocks of the origin. */
    public static ServerLevel level() {
        Launch.initialize(false);
        ServerLevel level = new ServerLevel();
        floor(level, Blocks.GRASS_BLOCK, 24);
        return level;
    }

    public static void floor(ServerLevel level, Block block, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                level.setBlock(new BlockPos(x, 63, z), block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** Two-high walls of the block at |x| or |z| = radius around the origin column, so wandering stays inside. */
    public static void walls(ServerLevel level, int radius, Block block) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (Math.abs(x) != radius && Math.abs(z) != radius) continue;
                level.setBlock(new BlockPos(x, 64, z), block.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 65, z), block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** A survival player standing on the floor at (x, z). */
    public static ServerPlayer player(ServerLevel level, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, "Tester");
        player.setPos(x, 64, z);
        level.addFreshEntity(player);
        return player;
    }

    /** An entity made by its registered factory, standing on the floor at (x, z). */
    public static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T entity = type.create(level, EntitySpawnReason.TRIGGERED);
        entity.setPos(x, 64, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The entity's save data, as a chunk save writes it. */
    public static CompoundTag saved(Entity entity) {
        TagValueOutput output = new TagValueOutput();
        entity.saveWithoutId(output);
        return output.buildResult();
    }

    /** A new entity of the type loaded from save data, as a chunk load makes it (not yet added to the level). */
    public static <T extends Entity> T load(Level level, EntityType<T> type, CompoundTag saved) {
        T entity = type.create(level, EntitySpawnReason.LOAD);
        entity.load(new TagValueInput(saved));
        return entity;
    }

    /** How many of the item the player carries. */
    public static int count(Player player, Item item) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) total += player.getInventory().getItem(i).getCount();
        }
        return total;
    }

    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick(() -> true);
    }
}
