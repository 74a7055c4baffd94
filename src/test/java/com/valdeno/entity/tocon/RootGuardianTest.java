/*
 * Tests root guardians end to end. It covers the campfire ritual that summons one, combat and
 * healing near a grove, staying near its hearth, and the per-hearth claims kept in GroveGuardians.
 * Each test builds its own level, except that the combat test uses three. The claim that the
 * ritual and the guardian create is shared world state, so the tests check it both through
 * GroveGuardians and through a second trySummon.
 */
package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RootGuardianTest {
    /**
     * Hearth position shared by the tests below.
     */
    private static final BlockPos HEARTH = new BlockPos(0, 64, 0);

    private static List<RootGuardianEntity> guardians(ServerLevel level) {
        // Finds guardians within 30 blocks of the hearth block.
        return level.getEntitiesOfClass(RootGuardianEntity.class, new AABB(HEARTH).inflate(30));
    }

    @Test
    void aMiddayRitualAtALitHearthHealsAndSummonsOneGuardian() {
        ServerLevel level = TestWorld.level();
        // 6000 is midday in day ticks, and the campfire's default state is lit.
        level.setDayTime(6000);
        level.setBlock(HEARTH, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        List<ToconEntity> tocons = List.of(TestWorld.spawn(level, ToconRegistration.ELDER, 3.3, 0.5),
                TestWorld.spawn(level, ToconRegistration.RESIDENT, -2.3, 0.5), TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 3.3));
        // The elder and both residents are each accepted at the campfire, and the wounded resident
        // is then set to 21 health.
        tocons.forEach(tocon -> assertTrue(tocon.tryJoinCampfire(HEARTH)));
        tocons.get(1).setHealth(21.0F);
        // Ticks one at a time, up to 1000 times, and stops as soon as a guardian exists.
        for (int i = 0; i < 1000 && guardians(level).isEmpty(); i++) TestWorld.tick(level, 1);
        RootGuardianEntity guardian = guardians(level).getFirst();
        assertEquals(HEARTH, guardian.home());
        assertEquals("emerge", guardian.poseName());
        // The ritual heals the wounded resident from 21 to 23.
        assertEquals(23.0F, tocons.get(1).getHealth());
        // The hearth is now claimed, so a second trySummon fails and one more tick still shows a
        // single guardian.
        assertFalse(GroveGuardians.get(level).available(HEARTH));
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, tocons));
        TestWorld.tick(level, 1);
        assertEquals(1, guardians(level).size());
    }

    private static ServerPlayer feeder(ServerLevel level) {
        ServerPlayer player = TestWorld.player(level, 3.5, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 2));
        return player;
    }

    @Test
    void aGuardianStrikesSweepsAndTendsTheGrove() {
        ServerLevel level = TestWorld.level();
        RootGuardianEntity guardian = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, 0.5, 0.5);
        Zombie zombie = TestWorld.spawn(level, EntityTypes.ZOMBIE, 10.5, 0.5);
        // Ticks until the zombie is first hurt, and that single strike takes it from 20 to 11.
        for (int i = 0; i < 300 && zombie.getHealth() == 20.0F; i++) TestWorld.tick(level, 1);
        assertEquals(11.0F, zombie.getHealth());

        ServerLevel pair = TestWorld.level();
        TestWorld.spawn(pair, RootGuardianRegistration.GUARDIAN, 0.5, 0.5);
        Zombie left = TestWorld.spawn(pair, EntityTypes.ZOMBIE, 7.5, -0.5);
        Zombie right = TestWorld.spawn(pair, EntityTypes.ZOMBIE, 7.5, 1.5);
        // The two zombies stand side by side 7 blocks away and are hit together by a sweep, each
        // dropping from 20 to 13.
        for (int i = 0; i < 300 && left.getHealth() == 20.0F; i++) TestWorld.tick(pair, 1);
        assertEquals(13.0F, left.getHealth());
        assertEquals(13.0F, right.getHealth());

        ServerLevel grove = TestWorld.level();
        RootGuardianEntity carer = TestWorld.spawn(grove, RootGuardianRegistration.GUARDIAN, 0.5, 0.5);
        ToconEntity resident = TestWorld.spawn(grove, ToconRegistration.RESIDENT, 3.5, 0.5);
        resident.setHealth(15.0F);
        // Next to a resident tocon, the guardian heals it from 15 to 21.
        for (int i = 0; i < 300 && resident.getHealth() == 15.0F; i++) TestWorld.tick(grove, 1);
        assertEquals(21.0F, resident.getHealth());

        guardian.setHealth(110.0F);
        // The guardian from the combat level refuses bone meal with PASS. The grove guardian
        // accepts one and gains 2 health, leaving one bone meal in the stack.
        assertEquals(InteractionResult.PASS, feeder(level).interactOn(guardian, InteractionHand.MAIN_HAND));
        carer.setHealth(110.0F);
        ServerPlayer player = feeder(grove);
        player.interactOn(carer, InteractionHand.MAIN_HAND);
        assertEquals(112.0F, carer.getHealth());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void aGuardianKeepsToItsHearthAndASecondOneForItIsDiscarded() {
        ServerLevel level = TestWorld.level();
        // The grass floor reaches 48 blocks out, so the guardian spawned 44 blocks away has ground
        // to walk home on.
        TestWorld.floor(level, Blocks.GRASS_BLOCK, 48);
        RootGuardianEntity guardian = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, 44.5, 0.5);
        guardian.beginSummoning(HEARTH);
        RootGuardianEntity rival = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, -4.5, 0.5);
        // Both guardians take the same hearth. After one tick the rival is discarded and the first
        // one is kept.
        rival.beginSummoning(HEARTH);
        TestWorld.tick(level, 1);
        assertTrue(rival.isRemoved());
        assertFalse(guardian.isRemoved());
        TestWorld.tick(level, 400);
        // Starting 44 blocks out, the guardian is within 40 blocks of the hearth after 400 ticks.
        assertTrue(guardian.position().distanceTo(Vec3.atCenterOf(HEARTH)) < 40.0);
    }

    private static ToconEntity dancer(ServerLevel level, EntityType<ToconEntity> type, double x, double z) {
        ToconEntity tocon = TestWorld.spawn(level, type, x, z);
        // Puts the tocon into the ritual_dance action for 160 ticks before it is handed to
        // trySummon.
        tocon.begin("ritual_dance", 160);
        return tocon;
    }

    @Test
    void aSummonNeedsALitHearthThreeDancersWithAnElderAndNoGuardianNear() {
        ServerLevel level = TestWorld.level();
        level.setBlock(HEARTH, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);
        ToconEntity elder = dancer(level, ToconRegistration.ELDER, 2.5, 0.5);
        ToconEntity first = dancer(level, ToconRegistration.RESIDENT, -1.5, 0.5);
        ToconEntity second = dancer(level, ToconRegistration.RESIDENT, 0.5, 2.5);
        ToconEntity third = dancer(level, ToconRegistration.RESIDENT, 0.5, -1.5);
        // An unlit hearth fails even with an elder and two dancers.
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, List.of(elder, first, second)));
        level.setBlock(HEARTH, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        // Listing the same resident twice does not count as three dancers, and three residents
        // with no elder also fail.
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, List.of(elder, first, first)));
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, List.of(first, second, third)));
        // A guardian 20 blocks away blocks the summon until it is discarded.
        RootGuardianEntity wanderer = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, 20.5, 0.5);
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, List.of(elder, first, second)));
        wanderer.discard();
        assertTrue(RootGuardianRitual.trySummon(level, HEARTH, List.of(elder, first, second)));
        assertTrue(guardians(level).stream().anyMatch(g -> HEARTH.equals(g.home())));
    }

    @Test
    void aHearthClaimIsKeptByItsGuardianUntilItDies() {
        ServerLevel level = TestWorld.level();
        GroveGuardians claims = GroveGuardians.get(level);
        UUID other = UUID.randomUUID();
        RootGuardianEntity guardian = TestWorld.spawn(level, RootGuardianRegistration.GUARDIAN, 4.5, 0.5);
        guardian.beginSummoning(HEARTH);
        // One tick lets the summoning guardian register its claim on the hearth.
        TestWorld.tick(level, 1);
        assertFalse(claims.available(HEARTH));
        assertFalse(claims.claim(HEARTH, other));
        // A claim by a different UUID fails while the owner claiming again succeeds, and a release
        // by a non-owner is ignored.
        assertTrue(claims.claim(HEARTH, guardian.getUUID()));
        claims.release(HEARTH, other);
        assertFalse(claims.available(HEARTH));
        CompoundTag save = TestWorld.saved(guardian);
        // Unloading with the chunk leaves the claim in place.
        guardian.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        TestWorld.tick(level, 1);
        assertFalse(claims.available(HEARTH));

        // Loads a copy from the tag saved before unloading, and after 101 ticks it still reports
        // the same home.
        RootGuardianEntity keeper = TestWorld.load(level, RootGuardianRegistration.GUARDIAN, save);
        level.addFreshEntity(keeper);
        TestWorld.tick(level, 101);
        assertEquals(HEARTH, keeper.home());
        // 500 damage kills it. Sixty ticks later it is removed and the hearth is free again.
        assertTrue(keeper.hurtServer(level, level.damageSources().generic(), 500.0F));
        TestWorld.tick(level, 60);
        assertTrue(keeper.isRemoved());
        assertTrue(claims.available(HEARTH));
    }
}
