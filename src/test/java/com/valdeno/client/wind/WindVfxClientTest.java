/*
 * Checks that a Wind boss's intro action builds its client-side mesh effect one frame at a time. A
 * server boss is hatched and ticked into the "intro" action, then a client joins and mirrors it.
 * The count of WindVfxMeshParticle instances is read after each client tick, and a new mesh
 * appears only after a server tick has been synced to the client copy.
 */
package com.valdeno.client.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.combat.Bosses;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.item.ValdenoItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WindVfxClientTest {
    @Test
    void anAwakeningWindConductorPlaysItsIntroFrameByFrame() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = Bosses.player(level, "WindVfx", 0.5, 10.5);
        WindEntity boss = Bosses.hatch(level, player, ValdenoItems.WIND_SPAWN_EGG, WindEntity.class);
        assertTrue(Bosses.tickUntil(level, 5, () -> boss.actionName().equals("intro")));
        ClientWorld.join(player);
        WindEntity seen = ClientWorld.seen(boss);

        ClientWorld.tick(1);
        assertEquals(20, meshes());
        TestWorld.tick(level, 1);
        ClientWorld.sync(boss, seen);
        ClientWorld.tick(1);
        assertEquals(21, meshes());
        // A further client tick with no server tick or sync in between leaves the count at 21, so
        // in this setup the count grows only after a synced server frame.
        ClientWorld.tick(1);
        assertEquals(21, meshes());
    }

    /**
     * Counts only WindVfxMeshParticle instances among all live client particles, so other particle
     * kinds never change the totals.
     */
    private static long meshes() {
        return Minecraft.getInstance().particleEngine.particles().stream().filter(WindVfxMeshParticle.class::isInstance).count();
    }
}
