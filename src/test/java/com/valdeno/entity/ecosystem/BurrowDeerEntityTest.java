/*
 * Drives BurrowDeerEntity through whole behaviours in TestWorld levels: alarm and fleeing, digging
 * in, trust from feeding, herding, foraging, night grazing, breeding and saving. The deer helper
 * fixes each deer's bravery and sets temperament to 0, so outcomes do not depend on rolled traits.
 * soil() adds the dirt the burrow tests dig into, and poses() records the sequence of poses a deer
 * passes through. Several checks read keys such as WBDebugDangerTicks and WBDebugAction from the
 * saved tag to see internal state.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BurrowDeerEntityTest {
    /** The grass floor of TestWorld on a layer of dirt, so deer can dig in. */
    private static ServerLevel soil() {
        // Dirt is laid at y=62 across x and z from -24 to 24, room enough for a deer to flee
        // before digging.
        ServerLevel level = TestWorld.level();
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) level.setBlock(new BlockPos(x, 62, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        }
        return level;
    }

    private static BurrowDeerEntity deer(ServerLevel level, double x, double z, boolean brave) {
        BurrowDeerEntity deer = TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, x, z);
        // Bravery is set per call, and temperament is pinned to 0 for every deer.
        deer.setBraveryForTests(brave);
        deer.setTemperamentForTests(0);
        return deer;
    }

    /**
     * The result starts with the current pose and appends each new pose separated by a space,
     * stopping at `last` or after `ticks` ticks. For example: "burrow_hide burrow_wait
     * comprobar_peligro emerge idle".
     */
    private static String poses(ServerLevel level, BurrowDeerEntity deer, int ticks, String last) {
        String seen = deer.getEcoPose();
        for (int tick = 0; tick < ticks && !deer.getEcoPose().equals(last); tick++) {
            TestWorld.tick(level, 1);
            if (!seen.endsWith(deer.getEcoPose())) seen += " " + deer.getEcoPose();
        }
        return seen;
    }

    private static String lastOverlay(ServerPlayer player) {
        // Returns the text of the newest overlay message. The tests compare it with translation
        // keys.
        return player.overlayMessages().getLast().getString();
    }

    @Test
    void aBraveDeerAlarmedFromAfarStandsGuardThenFlees() {
        ServerLevel level = TestWorld.level();
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, true);
        // A sprinting player 5.4 blocks from a brave deer is close enough to alarm it within 10
        // ticks.
        ServerPlayer player = TestWorld.player(level, 5.9, 0.5);
        player.setSprinting(true);
        TestWorld.tick(level, 10);
        Vec3 guardSpot = deer.position();
        assertTrue(TestWorld.saved(deer).getIntOr("WBDebugDangerTicks", 0) > 0);

        // For the next 30 ticks the brave deer holds its guard spot within 0.1. It then gets up to
        // 150 ticks to open a gap of 9 blocks.
        TestWorld.tick(level, 30);
        assertTrue(deer.position().distanceTo(guardSpot) < 0.1);
        for (int tick = 0; tick < 150 && deer.distanceTo(player) < 9.0; tick++) TestWorld.tick(level, 1);
        assertTrue(deer.distanceTo(player) >= 9.0);
    }

    @Test
    void aSprintingPlayerMakesACautiousDeerWarnTheGroveAndDigInUnhurtUntilTheDangerHasPassed() {
        ServerLevel level = soil();
        // A cautious deer 4 blocks from a sprinter digs in within 10 ticks. The lantern snail 7
        // blocks west going into its shell is the warning to the grove.
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, false);
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, -6.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 4.5, 0.5);
        player.setSprinting(true);
        TestWorld.tick(level, 10);
        assertEquals("burrow_hide", deer.getEcoPose());
        assertTrue(snail.isInShell());

        // After 80 ticks hidden, a punch leaves health at 18. Removing the player ends the danger,
        // and the deer is expected to pass through these poses within 600 ticks.
        TestWorld.tick(level, 80);
        player.attack(deer);
        assertEquals(18.0F, deer.getHealth());
        player.discard();
        assertEquals("burrow_hide burrow_wait comprobar_peligro emerge idle", poses(level, deer, 600, "idle"));
    }

    @Test
    void aHitDeerLosesTrustRunsThenDigsInAwayFromItsAttacker() {
        ServerLevel level = soil();
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, false);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        // Two golden carrots are offered every tick until trust reaches 40, for at most 600 ticks.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_CARROT, 2));
        for (int tick = 0; tick < 600 && deer.getTrust() < 40; tick++) {
            player.interactOn(deer, InteractionHand.MAIN_HAND);
            TestWorld.tick(level, 1);
        }
        int trust = deer.getTrust();
        assertTrue(trust >= 40);

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Vec3 hitAt = deer.position();
        // One hit costs exactly 40 trust. The deer then runs at least 3 blocks from where it was
        // struck before reaching burrow_hide, and logs the action hit_hide_after_escape.
        player.attack(deer);
        assertEquals(trust - 40, deer.getTrust());
        poses(level, deer, 120, "burrow_hide");
        assertEquals("burrow_hide", deer.getEcoPose());
        assertTrue(deer.position().distanceTo(hitAt) >= 3.0);
        assertEquals("hit_hide_after_escape", TestWorld.saved(deer).getStringOr("WBDebugAction", ""));

        float health = deer.getHealth();
        // Here a hit on the hidden deer does lower its health and forces it into "emerge".
        player.attack(deer);
        assertTrue(deer.getHealth() < health);
        assertEquals("emerge", deer.getEcoPose());
    }

    @Test
    void threeDeerFormOneHerdLedByALargerDeer() {
        ServerLevel level = TestWorld.level();
        // A stone floor and walls pen the three deer together while they have 200 ticks to form a
        // herd.
        TestWorld.floor(level, Blocks.STONE, 24);
        TestWorld.walls(level, 5, Blocks.STONE);
        List<BurrowDeerEntity> herd = List.of(deer(level, 0.5, 0.5, false), deer(level, 3.5, 0.5, false),
                deer(level, 0.5, 3.5, false));
        TestWorld.tick(level, 200);

        assertNotNull(herd.getFirst().getHerdId());
        assertEquals(1, herd.stream().map(BurrowDeerEntity::getHerdId).distinct().count());
        List<BurrowDeerEntity> leaders = herd.stream().filter(BurrowDeerEntity::isHerdLeader).toList();
        assertEquals(1, leaders.size());
        BurrowDeerEntity leader = leaders.getFirst();
        // The single leader is scaled to 1.25, with 24 max and current health and 0.25 speed. The
        // other members keep 18 max health.
        assertEquals(1.25, leader.getAttributeValue(Attributes.SCALE), 1.0E-6);
        assertEquals(24.0F, leader.getMaxHealth());
        assertEquals(24.0F, leader.getHealth());
        assertEquals(0.25, leader.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
        for (BurrowDeerEntity member : herd) {
            if (member != leader) assertEquals(18.0F, member.getMaxHealth());
        }
    }

    @Test
    void anIdleDeerSniffsTheGroundSquarelyThenWaitsLongBeforeTheNext() {
        ServerLevel level = TestWorld.level();
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, false);
        // Up to 1200 ticks are allowed for a sniff. At that moment the deer stands within 0.16 of
        // a block centre on both axes and faces a multiple of 90 degrees.
        for (int tick = 0; tick < 1200 && !deer.getEcoPose().equals("sniff"); tick++) TestWorld.tick(level, 1);
        assertEquals("sniff", deer.getEcoPose());
        assertEquals(0.5, Math.abs(deer.getX() % 1.0), 0.16);
        assertEquals(0.5, Math.abs(deer.getZ() % 1.0), 0.16);
        assertEquals(0.0, Math.abs(deer.getYRot() % 90.0F), 1.0E-4);

        // The sniff lasts 54 ticks, give or take 1, counted up to a limit of 100. Afterwards the
        // forage cooldown is at least 895.
        int sniffing = 0;
        while (deer.getEcoPose().equals("sniff") && sniffing < 100) {
            TestWorld.tick(level, 1);
            sniffing++;
        }
        assertEquals(54, sniffing, 1);
        assertTrue(TestWorld.saved(deer).getIntOr("WBForageCooldown", 0) >= 895);
    }

    @Test
    void atNightDeerSettleDownToGraze() {
        ServerLevel level = TestWorld.level();
        // A day time of 18000 is midnight. The deer must reach "graze" together with the
        // herd_sleep action within 1200 ticks.
        level.setDayTime(18000);
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, false);
        boolean slept = false;
        for (int tick = 0; tick < 1200 && !slept; tick++) {
            TestWorld.tick(level, 1);
            slept = deer.getEcoPose().equals("graze") && TestWorld.saved(deer).getStringOr("WBDebugAction", "").equals("herd_sleep");
        }
        assertTrue(slept);
    }

    @Test
    void aCarvedPumpkinNearbyPanicsTheDeer() {
        ServerLevel level = TestWorld.level();
        // A carved pumpkin 1.5 blocks east panics even a brave deer within 50 ticks. The deer must
        // then get 7 blocks from it within 120 ticks.
        level.setBlock(new BlockPos(2, 64, 0), Blocks.CARVED_PUMPKIN.defaultBlockState(), Block.UPDATE_ALL);
        BurrowDeerEntity deer = deer(level, 0.5, 0.5, true);
        Vec3 pumpkin = Vec3.atCenterOf(new BlockPos(2, 64, 0));
        boolean panicked = false;
        for (int tick = 0; tick < 50 && !panicked; tick++) {
            TestWorld.tick(level, 1);
            panicked = TestWorld.saved(deer).getIntOr("WBDebugDangerTicks", 0) > 0;
        }
        assertTrue(panicked);
        for (int tick = 0; tick < 120 && deer.position().distanceTo(pumpkin) < 7.0; tick++) TestWorld.tick(level, 1);
        assertTrue(deer.position().distanceTo(pumpkin) >= 7.0);
    }

    @Test
    void fedDeerTrustTheFeederAndTrustingLoversGiveAFawn() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.STONE, 24);
        TestWorld.walls(level, 4, Blocks.STONE);
        BurrowDeerEntity first = deer(level, -1.5, 0.5, false);
        BurrowDeerEntity second = deer(level, 1.5, 0.5, false);
        ServerPlayer player = TestWorld.player(level, 0.5, 8.5);
        // One of the two carrots is eaten and gives the first deer 15 trust.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT, 2));
        assertEquals(InteractionResult.SUCCESS, player.interactOn(first, InteractionHand.MAIN_HAND));
        assertEquals(15, first.getTrust());
        assertEquals(1, player.getMainHandItem().getCount());

        // Each of three rounds waits 201 ticks and then feeds both deer, showing the trust
        // message. Together the rounds lift both deer to at least 60 trust.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_CARROT, 16));
        for (int round = 0; round < 3; round++) {
            TestWorld.tick(level, 201);
            player.interactOn(first, InteractionHand.MAIN_HAND);
            player.interactOn(second, InteractionHand.MAIN_HAND);
            assertEquals("message.valdeno.deer.trust", lastOverlay(player));
        }
        assertTrue(first.getTrust() >= 60 && second.getTrust() >= 60);

        // At this trust a further feed reports "ready" instead of "trust".
        TestWorld.tick(level, 201);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(first, InteractionHand.MAIN_HAND));
        assertEquals("message.valdeno.deer.ready", lastOverlay(player));
        int fed = player.getMainHandItem().getCount();
        // 121 ticks later, feeding the ready deer passes without taking a carrot. Feeding the
        // second deer then yields one fawn within 16 blocks, with trust 75, 10 max health, scale
        // 0.6, speed 0.28, and experience orbs nearby.
        TestWorld.tick(level, 121);
        assertEquals(InteractionResult.PASS, player.interactOn(first, InteractionHand.MAIN_HAND));
        assertEquals(fed, player.getMainHandItem().getCount());
        player.interactOn(second, InteractionHand.MAIN_HAND);
        List<BurrowDeerEntity> fawns = level.getEntitiesOfClass(BurrowDeerEntity.class,
                first.getBoundingBox().inflate(16.0), BurrowDeerEntity::isFawn);
        assertEquals(1, fawns.size());
        BurrowDeerEntity fawn = fawns.getFirst();
        assertEquals(75, fawn.getTrust());
        assertEquals(10.0F, fawn.getMaxHealth());
        assertEquals(0.6, fawn.getAttributeValue(Attributes.SCALE), 1.0E-6);
        assertEquals(0.28, fawn.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
        assertFalse(level.getEntitiesOfClass(ExperienceOrb.class, first.getBoundingBox().inflate(16.0)).isEmpty());

        // After breeding, a feed 201 ticks later is refused with "not_ready" and takes no carrot.
        int carrots = player.getMainHandItem().getCount();
        TestWorld.tick(level, 201);
        assertEquals(InteractionResult.PASS, player.interactOn(first, InteractionHand.MAIN_HAND));
        assertEquals("message.valdeno.deer.not_ready", lastOverlay(player));
        assertEquals(carrots, player.getMainHandItem().getCount());
    }

    @Test
    void aSavedHerdLeaderLoadsWithItsHerdTrustAndSize() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.STONE, 24);
        TestWorld.walls(level, 4, Blocks.STONE);
        BurrowDeerEntity first = deer(level, -1.5, 0.5, false);
        BurrowDeerEntity second = deer(level, 1.5, 0.5, false);
        // Two penned deer get 120 ticks to herd; the test then takes whichever one leads.
        TestWorld.tick(level, 120);
        BurrowDeerEntity leader = first.isHerdLeader() ? first : second;
        ServerPlayer player = TestWorld.player(level, 0.5, 8.5);
        // A single carrot fed to the leader records that player's UUID under TrustedPlayer in the
        // saved tag.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT));
        player.interactOn(leader, InteractionHand.MAIN_HAND);
        CompoundTag tag = TestWorld.saved(leader);

        // The copy is only loaded from the tag, not added to the level. Herd id, leadership, size,
        // trust and both traits must match the saved leader.
        BurrowDeerEntity loaded = TestWorld.load(level, EcosystemRegistration.BURROW_DEER, tag);
        assertEquals(leader.getHerdId(), loaded.getHerdId());
        assertTrue(loaded.isHerdLeader());
        assertEquals(24.0F, loaded.getMaxHealth());
        assertEquals(24.0F, loaded.getHealth());
        assertEquals(1.25, loaded.getAttributeValue(Attributes.SCALE), 1.0E-6);
        assertEquals(leader.getTrust(), loaded.getTrust());
        assertEquals(player.getUUID().toString(), tag.getStringOr("TrustedPlayer", ""));
        assertEquals(leader.temperamentName(), loaded.temperamentName());
        assertEquals(leader.courageName(), loaded.courageName());
    }
}
