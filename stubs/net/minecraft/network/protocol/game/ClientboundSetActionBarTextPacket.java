// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows the text above the player's hotbar. */
public record ClientboundSetActionBarTextPacket(Component text) implements Packet {
}
