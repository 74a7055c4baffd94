/*
 * Tests deer herding in two ways. The pure formation geometry is checked against worked distances
 * and angles. Then three burrow deer run in a walled pen with the herd size limit lowered to 2,
 * and the test checks how they split into herds and how many leaders result.
 */
package com.valdeno.entity.ecosystem.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.TestWorld;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;
import com.valdeno.entity.ecosystem.EcosystemRegistration;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DeerHerdTest {
    @Test
    void formationSlotsSpreadByTheGoldenAngleAndWidenEveryFiveSlots() {
        // Slot 0 sits straight along +z at the given radius, and the last argument, 64 or 320
        // here, does not change it.
        Vec3 first = DeerHerd.formationOffset(0, false, 3.2, 64);
        assertEquals(0.0, first.x, 1.0E-9);
        assertEquals(3.2, first.z, 1.0E-9);
        assertEquals(DeerHerd.formationOffset(0, false, 3.2, 64), DeerHerd.formationOffset(0, false, 3.2, 0x140));
        Vec3 second = DeerHerd.formationOffset(1, false, 3.2, 0);
        // Slot 1 lies at 2.39996 radians from +x, which is the golden angle.
        assertEquals(2.399963229728653, Math.atan2(second.z, second.x), 1.0E-9);
        // Slot 7 falls in the second group of five, so its distance is 1.5 times the radius: 3.0
        // gives 4.5. Setting the flag shrinks that to 1.95, and slot 3 with the flag gives 2.3 for
        // a radius of 5.
        assertEquals(4.5, DeerHerd.formationOffset(7, false, 3.0, 0).length(), 1.0E-9);
        assertEquals(1.95, DeerHerd.formationOffset(7, true, 3.0, 0).length(), 1.0E-9);
        assertEquals(2.3, DeerHerd.formationOffset(3, true, 5.0, 0).length(), 1.0E-9);
    }

    @Test
    void aFullHerdTakesNoMoreMembers() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.STONE, 24);
        // A stone ring two blocks high where |x| or |z| equals 4 pens the deer inside a 7 by 7
        // space for the 300 ticks.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.abs(x) < 4 && Math.abs(z) < 4) continue;
                for (int y = 64; y <= 65; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The limit lives in shared config, so it is saved here and put back in finally, and later
        // tests see the normal value even if an assertion fails.
        int limit = ConfigManager.get().ecosystem.deerHerdPopulationLimit;
        ConfigManager.get().ecosystem.deerHerdPopulationLimit = 2;
        try {
            List<BurrowDeerEntity> deer = List.of(
                    TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, -1.5, -1.5),
                    TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, 1.5, -1.5),
                    TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, 0.5, 1.5));
            TestWorld.tick(level, 300);
            Map<UUID, Long> herds = deer.stream().collect(Collectors.groupingBy(BurrowDeerEntity::getHerdId, Collectors.counting()));
            // With a limit of 2, the three deer end up as one herd of two and one herd of one, and
            // each herd has its own leader.
            assertEquals(List.of(1L, 2L), herds.values().stream().sorted().toList());
            assertEquals(2, deer.stream().filter(BurrowDeerEntity::isHerdLeader).count());
        } finally {
            ConfigManager.get().ecosystem.deerHerdPopulationLimit = limit;
        }
    }
}
