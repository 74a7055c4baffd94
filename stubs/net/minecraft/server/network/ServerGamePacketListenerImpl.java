// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written for Valdeno: only the members the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection. There is no client: sent packets are kept in order, and the messages
 * among them are also shown to the player (kept on it) as the client would show them.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSystemChatPacket chat) {
            player.displayClientMessage(chat.content(), chat.overlay());
        } else if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
            player.displayClientMessage(actionBar.text(), true);
        }
    }

    /** A menu button clicked on the client: the open menu with that id takes it, while still valid. */
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        if (player.containerMenu.containerId != packet.containerId() || !player.containerMenu.stillValid(player)) return;
        if (player.containerMenu.clickMenuButton(player, packet.buttonId())) player.containerMenu.broadcastChanges();
    }

    /** The client closed its menu: the same menu closes here. */
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.containerId()) player.closeContainer();
    }

    /** Every packet sent so far, oldest first (for tests). */
    public List<Packet> sentPackets() {
        return Collections.unmodifiableList(sent);
    }
}
