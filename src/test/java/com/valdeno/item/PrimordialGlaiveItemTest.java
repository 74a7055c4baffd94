/*
 * Tests the primordial glaive's four uses. A plain right click leaps and slams nearby enemies, and
 * a melee hit splashes damage onto enemies beside the target. A sneaking right click pulls distant
 * enemies in, and a click on cobblestone mosses a patch and grows plants. Creepers at set
 * distances from the player at the origin show how far each ability reaches, by which ones keep
 * their full 20 health.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.NatureBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PrimordialGlaiveItemTest {
    @Test
    void useLeapsAndSlamsEnemiesAround() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // The creeper 5 blocks away is inside the slam: it ends at 3 health, 17 damage, and is
        // thrown upward. The one 9 blocks away is untouched.
        Creeper near = TestWorld.spawn(level, EntityTypes.CREEPER, 5.5, 0.5);
        Creeper far = TestWorld.spawn(level, EntityTypes.CREEPER, 9.5, 0.5);
        ItemStack glaive = new ItemStack(ValdenoItems.PRIMORDIAL_GLAIVE);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, glaive));
        assertEquals(0.5, player.getDeltaMovement().y);
        assertEquals(3.0F, near.getHealth());
        assertTrue(near.getDeltaMovement().y >= 0.62);
        assertEquals(20.0F, far.getHealth());
        // A second use straight away passes because the glaive is cooling down.
        assertEquals(InteractionResult.PASS, ItemUse.use(player, glaive));
    }

    @Test
    void aMeleeHitSplashesEnemiesNextToTheTarget() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        Creeper target = TestWorld.spawn(level, EntityTypes.CREEPER, 1.5, 0.5);
        // The target is 1 block from the player, beside is 2 blocks beyond it, and away is 5
        // beyond it. The hit deals 9 to the target, 5 splash to beside and nothing to away.
        Creeper beside = TestWorld.spawn(level, EntityTypes.CREEPER, 3.5, 0.5);
        Creeper away = TestWorld.spawn(level, EntityTypes.CREEPER, 6.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ValdenoItems.PRIMORDIAL_GLAIVE));

        player.attack(target);
        assertEquals(11.0F, target.getHealth());
        assertEquals(15.0F, beside.getHealth());
        assertEquals(20.0F, away.getHealth());
    }

    @Test
    void sneakUsePullsEnemiesIn() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // Sneaking turns the use into a pull. The creeper 9 blocks out takes 11 damage and is sent
        // toward the player with x velocity -1.15, and the player is not launched.
        player.setShiftKeyDown(true);
        Creeper creeper = TestWorld.spawn(level, EntityTypes.CREEPER, 9.5, 0.5);

        ItemUse.use(player, new ItemStack(ValdenoItems.PRIMORDIAL_GLAIVE));
        assertEquals(9.0F, creeper.getHealth());
        assertEquals(-1.15, creeper.getDeltaMovement().x, 1.0E-6);
        assertEquals(0.0, player.getDeltaMovement().y);
    }

    @Test
    void usedOnCobblestoneItTurnsThePatchMossyAndSproutsPlants() {
        ServerLevel level = TestWorld.level();
        // The level's random is seeded so the plant placement is the same on every run.
        level.getRandom().setSeed(3);
        // Builds a 3 by 5 cobblestone patch at y 63, from x -2 to 0 and z -2 to 2.
        for (int x = -2; x <= 0; x++) {
            for (int z = -2; z <= 2; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The player stands at x 5.5, away from the patch.
        ServerPlayer player = TestWorld.player(level, 5.5, 0.5);
        ItemStack glaive = new ItemStack(ValdenoItems.PRIMORDIAL_GLAIVE);

        assertEquals(InteractionResult.SUCCESS, ItemUse.useOn(player, glaive, new BlockPos(0, 63, 0), Direction.UP));
        int plants = 0;
        // The scan covers x -2 to 2, but only the cobblestone columns (x at most 0) must turn
        // mossy. Plants are counted on top of any column.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (x <= 0) assertTrue(level.getBlockState(new BlockPos(x, 63, z)).is(Blocks.MOSSY_COBBLESTONE));
                var above = level.getBlockState(new BlockPos(x, 64, z));
                if (above.is(NatureBlocks.JADE_FERN) || above.is(NatureBlocks.SUN_ORCHID)) plants++;
            }
        }
        // At least one plant is required, not a set number.
        assertTrue(plants > 0);
        assertEquals(1, glaive.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(glaive));
    }
}
