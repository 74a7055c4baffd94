package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ToconEntityTest {
    private static ItemEntity drop(ServerLevel level, double x, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, 64, z, stack);
        item.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(item);
        return item;
    }

    /** Two-high stone walls at |x| or |z| = radius around the origin column, so wandering stays inside. */
    static void pen(ServerLevel level, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (Math.abs(x) != radius && Math.abs(z) != radius) continue;
                level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static List<ItemEntity> items(ServerLevel level) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-30, 50, -30, 30, 80, 30));
    }

    @Test
    void foragerGathersSeedsAndDropsThemAtHome() {
        ServerLevel level = TestWorld.level();
        pen(level, 3);
        ToconEntity forager = TestWorld.spawn(level, ToconRegistration.FORAGER, 0.5, 0.5);
        ItemEntity seeds = drop(level, 2.5, 0.5, new ItemStack(Items.WHEAT_SEEDS, 10));
        int ticks = 0;
        while (forager.storedSeedCount() == 0 && ticks++ < 600) TestWorld.tick(level, 1);
        assertEquals(1, forager.storedSeedCount());
        assertEquals(9, seeds.getItem().getCount());
        for (int i = 0; i < 6000 && items(level).stream().noneMatch(e -> e.entityTags().contains("valdeno:tocon_seed_deposit")); i++) TestWorld.tick(level, 1);
        ItemEntity deposit = items(level).stream().filter(e -> e.entityTags().contains("valdeno:tocon_seed_deposit")).findFirst().orElseThrow();
        assertEquals(8, deposit.getItem().getCount());
        assertEquals(0, forager.storedSeedCount());
        assertTrue(deposit.blockPosition().distSqr(forager.getHome()) <= 9.0);
    }
}
