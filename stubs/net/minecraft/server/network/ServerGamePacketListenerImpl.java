// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written for Valdeno: only the members the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection. There is no client: sent packets are kept in order, and the messages
 * among them are also shown to the player (kept on it) as the client would show them. The boss
 * bars the client would show are kept here, each as the last packet that showed or updated it.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet> sent = new ArrayList<>();
    private final Map<UUID, ClientboundBossEventPacket> bossBars = new LinkedHashMap<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSystemChatPacket chat) {
            player.displayClientMessage(chat.content(), chat.overlay());
        } else if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
            player.displayClientMessage(actionBar.text(), true);
        } else if (packet instanceof ClientboundBossEventPacket bossEvent) {
            if (bossEvent.operation() == ClientboundBossEventPacket.Operation.REMOVE) {
                bossBars.remove(bossEvent.id());
            } else if (bossEvent.operation() == ClientboundBossEventPacket.Operation.ADD || bossBars.containsKey(bossEvent.id())) {
                bossBars.put(bossEvent.id(), bossEvent);
            }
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

    /** The boss bars shown to the player, in the order they appeared (for tests). */
    public Collection<ClientboundBossEventPacket> bossBars() {
        return Collections.unmodifiableCollection(bossBars.values());
    }

    /** Every packet sent so far, oldest first (for tests). */
    public List<Packet> sentPackets() {
        return Collections.unmodifiableList(sent);
    }
}
