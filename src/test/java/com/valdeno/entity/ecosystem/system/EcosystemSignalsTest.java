/*
 * Tests how danger and thunder signals reach ecosystem creatures and tocons. The first test uses a
 * real explosion, and the second calls EcosystemSignals.emit directly with different radius and
 * duration values. Reactions are read through a snail's shell state, the DangerTicks value in a
 * creature's saved tag, and a tocon's visual action.
 */
package com.valdeno.entity.ecosystem.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;
import com.valdeno.entity.ecosystem.EcosystemCreatureEntity;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.ecosystem.LanternSnailEntity;
import com.valdeno.entity.tocon.ToconEntity;
import com.valdeno.entity.tocon.ToconRegistration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EcosystemSignalsTest {
    private static int dangerTicks(EcosystemCreatureEntity creature) {
        // Reads the stored counter from a freshly saved tag, and reads 0 when the key is missing.
        return TestWorld.saved(creature).getIntOr("DangerTicks", 0);
    }

    private static LanternSnailEntity snail(ServerLevel level, double x, double z) {
        return TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, x, z);
    }

    @Test
    void anExplosionHidesSnailsAlarmsDeerAndTheDeerAlertsTocons() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity snail = snail(level, 8.5, 0.5);
        BurrowDeerEntity deer = TestWorld.spawn(level, EcosystemRegistration.BURROW_DEER, 0.5, 8.5);
        ToconEntity tocon = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 20.5);
        // The two ticks let every spawned creature run at least one update before the blast.
        TestWorld.tick(level, 2);
        PrimedTnt tnt = new PrimedTnt(level, 0.5, 64.0, 0.5, null);
        // A fuse of 1 makes the TNT explode on the next tick.
        tnt.setFuse(1);
        level.addFreshEntity(tnt);
        TestWorld.tick(level, 1);

        assertTrue(tnt.isRemoved());
        assertTrue(snail.isInShell());
        assertTrue(dangerTicks(deer) > 0);
        // The tocon 20 blocks away also ends up alerted, which the test name puts down to the deer
        // passing the alarm on.
        assertEquals("alert", tocon.getVisualAction());
    }

    @Test
    void signalsReachOnlyAwakeCreaturesInTheClampedRadiusAndDoNotChain() {
        ServerLevel level = TestWorld.level();
        LanternSnailEntity near = snail(level, 19.5, 0.5);
        LanternSnailEntity far = snail(level, -21.5, 0.5);
        LanternSnailEntity asleep = snail(level, 0.5, 3.5);
        asleep.setNoAi(true);
        ToconEntity tocon = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, -6.5);
        Vec3 origin = new Vec3(0.5, 64.0, 0.5);

        // A radius of 0 does not reach the snail 19 blocks away.
        EcosystemSignals.emit(level, null, EcosystemSignals.Type.THUNDER, origin, 0, 80);
        assertFalse(near.isInShell());
        // The radius and duration are both clamped. The hidden snail records 400 danger ticks
        // instead of 999, and the snail 22 blocks away is not reached although 25 would cover it.
        EcosystemSignals.emit(level, null, EcosystemSignals.Type.THUNDER, origin, 25, 999);
        assertTrue(near.isInShell());
        assertEquals(400, dangerTicks(near));
        assertFalse(far.isInShell());
        // A creature with AI turned off is skipped even at 3 blocks.
        assertFalse(asleep.isInShell());
        // THUNDER leaves the tocon 7 blocks away idle, while DANGER with a radius of 10 alerts it.
        assertEquals("idle", tocon.getVisualAction());
        EcosystemSignals.emit(level, null, EcosystemSignals.Type.DANGER, origin, 10, 80);
        assertEquals("alert", tocon.getVisualAction());

        ServerLevel field = TestWorld.level();
        BurrowDeerEntity deer = TestWorld.spawn(field, EcosystemRegistration.BURROW_DEER, 0.5, 0.5);
        LanternSnailEntity beyond = snail(field, 0.5, 12.5);
        TestWorld.tick(field, 2);
        // The deer is 4 blocks from this origin and gets the full 80 ticks. The snail is 16 blocks
        // from the origin but only 12 from the deer, and it stays out of its shell, so the deer's
        // reaction does not send the signal on.
        EcosystemSignals.emit(field, null, EcosystemSignals.Type.DANGER, new Vec3(0.5, 64.0, -3.5), 5, 80);
        assertEquals(80, dangerTicks(deer));
        assertFalse(beyond.isInShell());
    }
}
