// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A system message: in the chat, or above the hotbar when overlay is true. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet {
}
