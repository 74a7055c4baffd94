/*
 * Traps a server player in a tide boss's bubble and mirrors both on the client. The camera stays
 * in first person until the local player rides the client copy of the bubble, and then switches to
 * third person from behind. It returns to first person once the server bubble has been removed
 * within 80 ticks and the client copy has been discarded.
 */
package com.valdeno.client.tide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.combat.Bosses;
import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.item.ValdenoItems;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BubbleCameraTest {
    @Test
    void aBubbleTrapTurnsTheCameraToThirdPersonUntilThePlayerIsFree() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = Bosses.player(level, "Bubbled", 0.5, 3.5);
        TideEntity boss = Bosses.hatch(level, player, ValdenoItems.TIDE_SPAWN_EGG, TideEntity.class);
        TideEffectEntity bubble = TideEffectEntity.capture(level, boss, player);
        LocalPlayer local = ClientWorld.join(player);
        TideEffectEntity seen = ClientWorld.seen(bubble);
        // Capturing the player on the server does not change the camera on its own; the change
        // below follows the client ride.
        ClientWorld.tick(1);
        assertEquals(CameraType.FIRST_PERSON, Minecraft.getInstance().options.getCameraType());

        local.startRiding(seen, true, false);
        ClientWorld.tick(1);
        assertEquals(CameraType.THIRD_PERSON_BACK, Minecraft.getInstance().options.getCameraType());
        assertTrue(Bosses.tickUntil(level, 80, bubble::isRemoved));
        // The client copy is discarded by hand, so the next tick finds the player free of the
        // bubble and restores the first-person view.
        seen.discard();
        ClientWorld.tick(1);
        assertEquals(CameraType.FIRST_PERSON, Minecraft.getInstance().options.getCameraType());
    }
}
