/*
 * Starts a tide boss's bite attack on the server and syncs it to the client copy. It counts the
 * live particles that each client tick adds. The first tick emits 20 particles, all
 * TideVfxMeshParticle instances. A second client tick without a server tick emits none, and on the
 * minimal particle setting the next server tick's frame emits 18.
 */
package com.valdeno.client.tide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.combat.Bosses;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.item.ValdenoItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TideVfxClientTest {
    @Test
    void aBitingTideCallerEmitsItsBakedFrameOnceAClockTickWithinTheBudget() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = Bosses.player(level, "TideVfx", 0.5, 3.5);
        TideEntity boss = Bosses.hatch(level, player, ValdenoItems.TIDE_SPAWN_EGG, TideEntity.class);
        ClientWorld.join(player);
        TideEntity seen = ClientWorld.seen(boss);
        boss.beginAttack("bite", player);
        // The attack has to reach the client copy before the emitter can read its pose.
        ClientWorld.sync(boss, seen);

        assertEquals(20, emitted(boss, seen, false));
        assertTrue(Minecraft.getInstance().particleEngine.particles().stream().allMatch(TideVfxMeshParticle.class::isInstance));
        // No server tick has passed since the last emission, so the same frame is not emitted
        // twice.
        assertEquals(0, emitted(boss, seen, false));
        Minecraft.getInstance().options.particles().set(ParticleStatus.MINIMAL);
        try {
            assertEquals(18, emitted(boss, seen, true));
        } finally {
            Minecraft.getInstance().options.particles().set(ParticleStatus.ALL);
        }
    }

    /**
     * Optionally advances the server by one tick and syncs the client copy first. It then returns
     * the change in live particles over one client tick. This is a net count, so any particle that
     * dies in that tick lowers it.
     */
    private static long emitted(TideEntity boss, TideEntity seen, boolean serverTick) {
        if (serverTick) {
            TestWorld.tick((ServerLevel) boss.level(), 1);
            ClientWorld.sync(boss, seen);
        }
        long before = count();
        ClientWorld.tick(1);
        return count() - before;
    }

    private static long count() {
        return Minecraft.getInstance().particleEngine.particles().stream().filter(Particle::isAlive).count();
    }
}
