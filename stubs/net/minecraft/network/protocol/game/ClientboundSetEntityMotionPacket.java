// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** Sets an entity's motion on the client (for players, their own knockback). */
public record ClientboundSetEntityMotionPacket(int id, Vec3 movement) implements Packet {
}
