/*
 * Tests ResinWardField. observe records a lit lantern in a level, and nearest returns the point
 * above that lantern for queries within six blocks, or null when there is none in range, when the
 * query is in another level, or when the record has expired.
 */
package com.valdeno.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdeno.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ResinWardFieldTest {
    @Test
    void aLanternSeenLatelyWithinSixBlocksDrawsTheApparitions() {
        ServerLevel level = TestWorld.level();
        BlockPos lantern = new BlockPos(0, 64, 0);
        RestorationFieldTest.litLantern(level, lantern);
        ResinWardField.observe(level, lantern);
        // The returned point is the lantern block's centre raised to y 64.8; the query at x 3 is
        // inside the six-block reach and the one at x 7 is outside it.
        assertEquals(new Vec3(0.5, 64.8, 0.5), ResinWardField.nearest(level, new Vec3(3, 65, 0)));
        assertNull(ResinWardField.nearest(level, new Vec3(7, 65, 0)));
        // A fresh level has no records, so observations are kept per level.
        assertNull(ResinWardField.nearest(TestWorld.level(), new Vec3(3, 65, 0)));

        ResinWardField.observe(level, lantern);
        // After 101 ticks with no new observation the record has lapsed, even though the lantern
        // block is still there.
        TestWorld.tick(level, 101);
        assertNull(ResinWardField.nearest(level, new Vec3(3, 65, 0)));
    }
}
