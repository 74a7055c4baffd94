/*
 * Runs LanternSnailEntity in TestWorld levels. A threat sends the snail into a shell snapped to
 * its block centre with a solid full-block box, and it emerges once the threat has gone. The tests
 * also cover its glow, shade seeking by day, synchronised pulsing at night, luring and feeding
 * with moss, potting with a flower pot, and keeping the shell through save and load. pulsing reads
 * the snail's "light" animation controller, since a pulse shows only as a triggered animation
 * there.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class LanternSnailEntityTest {
    private static LanternSnailEntity snail(ServerLevel level, double x, double z) {
        return TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, x, z);
    }

    private static boolean pulsing(LanternSnailEntity snail) {
        return snail.getAnimatableInstanceCache().getManagerForId(snail.getId()).getAnimationControllers()
                .get("light").isPlayingTriggeredAnimation();
    }

    @Test
    void sprintingPlayerSendsTheSnailIntoASolidShellUntilItIsSafe() {
        ServerLevel level = TestWorld.level();
        // The snail starts off-centre at (0.3, 0.7) so that snapping to the block centre is
        // visible. The player sprints 3 blocks away for 21 ticks.
        LanternSnailEntity snail = snail(level, 0.3, 0.7);
        ServerPlayer player = TestWorld.player(level, 3.3, 0.7);
        player.setSprinting(true);
        TestWorld.tick(level, 21);

        assertTrue(snail.isInShell());
        assertEquals(0.5, snail.getX(), 1.0E-6);
        assertEquals(0.5, snail.getZ(), 1.0E-6);
        // In its shell the snail's box is 1 by 1 and the player collides with it. A hit leaves
        // health at 12.
        assertEquals(1.0, snail.getBbWidth(), 1.0E-6);
        assertEquals(1.0, snail.getBbHeight(), 1.0E-6);
        assertTrue(snail.canBeCollidedWith(player));
        player.attack(snail);
        assertEquals(12.0F, snail.getHealth());

        // Removing the player ends the threat. The snail then passes hide, emerge and idle within
        // 300 ticks, returns to its 0.85 height and stops blocking the player.
        player.discard();
        String seen = "hide";
        for (int tick = 0; tick < 300 && !snail.getEcoPose().equals("idle"); tick++) {
            TestWorld.tick(level, 1);
            if (!seen.endsWith(snail.getEcoPose())) seen += " " + snail.getEcoPose();
        }
        assertEquals("hide emerge idle", seen);
        assertEquals(0.85, snail.getBbHeight(), 1.0E-6);
        assertFalse(snail.canBeCollidedWith(player));
    }

    @Test
    void aSnailWhoseCellIsTakenHidesOnlyOnceItHasMovedClear() {
        ServerLevel level = TestWorld.level();
        // The frozen neighbour stands 0.6 blocks east, so a shell box at this cell would overlap
        // it. The startled snail first stays idle, then within 100 ticks hides at a spot whose box
        // touches nothing.
        LanternSnailEntity snail = snail(level, 0.5, 0.5);
        LanternSnailEntity neighbour = snail(level, 1.1, 0.5);
        neighbour.setNoAi(true);
        snail.startleFor(100);
        assertEquals("idle", snail.getEcoPose());

        for (int tick = 0; tick < 100 && !snail.isInShell(); tick++) TestWorld.tick(level, 1);
        assertTrue(snail.isInShell());
        assertFalse(snail.getBoundingBox().intersects(neighbour.getBoundingBox()));
    }

    @Test
    void theSnailGlowsSeeksShadeByDayAndPulsesWithANeighbourAtNight() {
        ServerLevel level = TestWorld.level();
        // A stone roof at y=66 over x 1 to 8 and z -4 to 4 gives shade to the east. The snail
        // starts BRIGHT at 0.85 in full daylight and must reach a block with raw brightness below
        // 15 within 2000 ticks.
        for (int x = 1; x <= 8; x++) {
            for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 66, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        LanternSnailEntity snail = snail(level, 0.5, 0.5);
        assertEquals(0.85F, snail.getEcoBrightness());
        assertEquals(LanternSnailEntity.Glow.BRIGHT, snail.getGlow());
        for (int tick = 0; tick < 2000 && level.getMaxLocalRawBrightness(snail.blockPosition()) == 15; tick++) TestWorld.tick(level, 1);
        assertTrue(level.getMaxLocalRawBrightness(snail.blockPosition()) < 15);

        // The night level gets a two-block stone ring with an inner half-width of 3 that pens two
        // snails 3 blocks apart. Resetting the day time each tick keeps it midnight while waiting
        // for both to pulse.
        ServerLevel night = TestWorld.level();
        night.setDayTime(18000);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (Math.abs(x) < 3 && Math.abs(z) < 3) continue;
                for (int y = 64; y <= 65; y++) night.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        LanternSnailEntity left = snail(night, -1.5, 0.5);
        LanternSnailEntity right = snail(night, 1.5, 0.5);
        for (int tick = 0; tick < 16000 && !pulsing(left); tick++) {
            night.setDayTime(18000);
            TestWorld.tick(night, 1);
        }
        assertTrue(pulsing(left));
        assertTrue(pulsing(right));
    }

    @Test
    void aPlayerHoldingSnailFoodLuresItAndFeedingHealsItThenWaits() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = snail(level, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 6.5, 0.5);
        // Three moss blocks in hand lure the snail from 6 blocks to within 3, for up to 400 ticks.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MOSS_BLOCK, 3));
        for (int tick = 0; tick < 400 && snail.distanceTo(player) > 3.0; tick++) TestWorld.tick(level, 1);
        assertTrue(snail.distanceTo(player) <= 3.0);

        // One feed heals 2 and uses one moss. An immediate second feed still reports SUCCESS but
        // neither heals nor costs moss, and after 200 ticks a feed heals 2 again.
        snail.setHealth(6.0F);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(snail, InteractionHand.MAIN_HAND));
        assertEquals(8.0F, snail.getHealth());
        assertEquals(2, player.getMainHandItem().getCount());
        assertEquals(InteractionResult.SUCCESS, player.interactOn(snail, InteractionHand.MAIN_HAND));
        assertEquals(8.0F, snail.getHealth());
        assertEquals(2, player.getMainHandItem().getCount());
        TestWorld.tick(level, 200);
        player.interactOn(snail, InteractionHand.MAIN_HAND);
        assertEquals(10.0F, snail.getHealth());
    }

    @Test
    void aFlowerPotScoopsTheSnailEvenInItsShell() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = snail(level, 0.5, 0.5);
        // Startled, so the pot is used on a shelled snail: the snail is removed, one pot is used
        // up and a snail pot item lands in the inventory.
        snail.startleFor(100);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLOWER_POT, 2));

        assertEquals(InteractionResult.SUCCESS, player.interactOn(snail, InteractionHand.MAIN_HAND));
        assertTrue(snail.isRemoved());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getInventory().contains(new ItemStack(ValdenoBlocks.LANTERN_SNAIL_POT)));

        // In creative mode, potting another snail leaves the pot count at 1.
        player.setGameMode(GameType.CREATIVE);
        player.interactOn(snail(level, 4.5, 0.5), InteractionHand.MAIN_HAND);
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void aSnailSavedInItsShellLoadsInItsShell() {
        ServerLevel level = TestWorld.level();
        // Saved while in its shell from an off-centre spawn. The original is discarded and ticked
        // away before loading, and the copy comes back in its shell with height 1 and x snapped to
        // 0.5.
        LanternSnailEntity snail = snail(level, 0.3, 0.7);
        snail.startleFor(200);
        CompoundTag saved = TestWorld.saved(snail);
        snail.discard();
        TestWorld.tick(level, 1);
        LanternSnailEntity loaded = TestWorld.load(level, EcosystemRegistration.LANTERN_SNAIL, saved);
        assertTrue(loaded.isInShell());
        assertEquals(1.0, loaded.getBbHeight(), 1.0E-6);
        assertEquals(0.5, loaded.getX(), 1.0E-6);
    }
}
