/*
 * Tests the two Tide effects that act on a player. A bubble carries a captured player upward until
 * they sneak and then holds a capture cooldown. A whirlpool pulls its victim and strikes on a
 * fixed interval. Both run against a Tide bastion spawned in a test world, and the player is built
 * with the shared Bosses helper.
 */
package com.valdeno.entity.tide;

import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TideEffectEntityTest {
    @Test
    void aBubbleCarriesAPlayerUpUntilTheySneakAndThenCannotCatchThemFor140Ticks() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "BubbleFoe", 0.5, 6.5);
        TideEntity boss = TestWorld.spawn(level, TideRegistration.BASTION, 0.5, 0.5);

        // capture mounts the player on a new bubble and shows the escape message. A second capture
        // while the player is still riding returns null.
        TideEffectEntity bubble = TideEffectEntity.capture(level, boss, player);
        assertNotNull(bubble);
        assertSame(bubble, player.getVehicle());
        assertEquals("message.valdeno.bubble_escape", player.overlayMessages().getLast().getString());
        assertNull(TideEffectEntity.capture(level, boss, player));
        TestWorld.tick(level, 10);
        // The bubble rises 0.11 blocks a tick, so 10 ticks lift it from 64 to 65.1.
        assertEquals(64 + 10 * 0.11, bubble.getY(), 1e-6);

        // One tick of sneaking pops the bubble and dismounts the player.
        player.setShiftKeyDown(true);
        TestWorld.tick(level, 1);
        assertTrue(bubble.isRemoved());
        assertFalse(player.isPassenger());
        player.setShiftKeyDown(false);
        // The cooldown counts from the capture. After 10 + 1 + 128 = 139 ticks capture is still
        // refused, and the 140th tick allows it again.
        TestWorld.tick(level, 128);
        assertNull(TideEffectEntity.capture(level, boss, player));
        TestWorld.tick(level, 1);
        assertNotNull(TideEffectEntity.capture(level, boss, player));
    }

    @Test
    void aWhirlpoolPullsItsVictimAndStrikesForThreeEveryTwelveTicks() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "WhirlpoolFoe", 3.5, 6.5);
        TideEntity boss = TestWorld.spawn(level, TideRegistration.BASTION, 0.5, -6.5);
        // The whirlpool sits 3 blocks along -x from the player.
        TideEffectEntity.spawn(level, boss, "whirlpool", new Vec3(0.5, 64, 6.5), Vec3.ZERO, 64);

        // The first strike lands on tick 16 for 3 damage, and the next comes 12 ticks later, on
        // tick 28.
        TestWorld.tick(level, 15);
        assertEquals(20, player.getHealth());
        TestWorld.tick(level, 1);
        assertEquals(17, player.getHealth());
        double before = player.getDeltaMovement().x;
        TestWorld.tick(level, 1);
        // On the tick after the strike, the last packet sent is a motion update whose x velocity
        // is 0.055 lower, pulling the player toward the whirlpool at smaller x.
        ClientboundSetEntityMotionPacket pull = (ClientboundSetEntityMotionPacket) player.connection.sentPackets().getLast();
        assertEquals(before - 0.055, pull.movement().x, 1e-6);
        TestWorld.tick(level, 10);
        assertEquals(17, player.getHealth());
        TestWorld.tick(level, 1);
        assertEquals(14, player.getHealth());
    }
}
