// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundOpenBookPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

/** Opens the book held in the hand on the client's screen. */
public record ClientboundOpenBookPacket(InteractionHand hand) implements Packet {
}
