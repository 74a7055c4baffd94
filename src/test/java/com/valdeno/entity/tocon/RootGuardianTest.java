package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RootGuardianTest {
    private static final BlockPos HEARTH = new BlockPos(0, 64, 0);

    private static List<RootGuardianEntity> guardians(ServerLevel level) {
        return level.getEntitiesOfClass(RootGuardianEntity.class, new AABB(HEARTH).inflate(30));
    }

    @Test
    void aMiddayRitualAtALitHearthHealsAndSummonsOneGuardian() {
        ServerLevel level = TestWorld.level();
        level.setDayTime(6000);
        level.setBlock(HEARTH, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        List<ToconEntity> tocons = List.of(TestWorld.spawn(level, ToconRegistration.ELDER, 3.3, 0.5),
                TestWorld.spawn(level, ToconRegistration.RESIDENT, -2.3, 0.5), TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 3.3));
        tocons.forEach(tocon -> assertTrue(tocon.tryJoinCampfire(HEARTH)));
        tocons.get(1).setHealth(21.0F);
        for (int i = 0; i < 1000 && guardians(level).isEmpty(); i++) TestWorld.tick(level, 1);
        RootGuardianEntity guardian = guardians(level).getFirst();
        assertEquals(HEARTH, guardian.home());
        assertEquals("emerge", guardian.poseName());
        assertEquals(23.0F, tocons.get(1).getHealth());
        assertFalse(GroveGuardians.get(level).available(HEARTH));
        assertFalse(RootGuardianRitual.trySummon(level, HEARTH, tocons));
        TestWorld.tick(level, 1);
        assertEquals(1, guardians(level).size());
    }
}
