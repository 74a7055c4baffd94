/*
 * Replaces a player's motion with a horizontal knockback along the given direction plus an upward
 * part, and marks the player for sync.
 */
package com.valdeno.entity.bastion;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class BastionImpact {
	private BastionImpact() {
	}

	static void push(Player player, Vec3 direction, double horizontal, double vertical) {
		Vec3 flat = direction.multiply(1, 0, 1);
		// A direction with no horizontal part falls back to +x, so normalize never works on a zero
		// vector.
		if (flat.lengthSqr() < .0001) {
			flat = new Vec3(1, 0, 0);
		}
		flat = flat.normalize();
		Vec3 current = player.getDeltaMovement();
		// Math.max keeps an upward motion that is already stronger than vertical.
		Vec3 velocity = new Vec3(flat.x * horizontal, Math.max(current.y, vertical), flat.z * horizontal);
		// The new motion is also sent straight to a server player's client.
		player.setDeltaMovement(velocity);
		player.needsSync = true;
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
		}
	}
}
