/*
 * Sets a living entity's velocity on the server and, for players, also sends that velocity to
 * their client in a motion packet.
 */
package com.valdeno.entity.combat;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class CombatImpulse {
    private CombatImpulse() {
    }

    public static void apply(LivingEntity victim, Vec3 motion) {
        victim.setDeltaMovement(motion);
        // The zero push leaves the velocity unchanged but marks the entity as having received an
        // impulse.
        victim.push(0.0, 0.0, 0.0);
        if (victim instanceof ServerPlayer player) {
            player.connection.send(new ClientboundSetEntityMotionPacket(player.getId(), motion));
        }
    }
}
