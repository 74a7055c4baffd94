// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClosePacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The client closed the menu it had open. */
public record ServerboundContainerClosePacket(int containerId) implements Packet {
}
