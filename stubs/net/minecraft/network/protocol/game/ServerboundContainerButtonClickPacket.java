// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A click on a button of an open menu's screen. */
public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) implements Packet {
}
