// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent, written for Valdeno: only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * A boss bar on the server: the players who see it, and whether it is shown at all. While it is
 * visible, each of its players is sent the bar when added, its progress when it changes, and its
 * removal.
 */
public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    @Override
    public void setProgress(float progress) {
        if (progress == this.progress) return;
        super.setProgress(progress);
        broadcast(ClientboundBossEventPacket::createUpdateProgressPacket);
    }

    private void broadcast(Function<BossEvent, ClientboundBossEventPacket> packet) {
        if (!visible) return;
        for (ServerPlayer player : players) send(player, packet.apply(this));
    }

    private static void send(ServerPlayer player, ClientboundBossEventPacket packet) {
        if (player.connection != null) player.connection.send(packet);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        if (visible) send(player, ClientboundBossEventPacket.createAddPacket(this));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) send(player, ClientboundBossEventPacket.createRemovePacket(getId()));
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) removePlayer(player);
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) {
            send(player, visible ? ClientboundBossEventPacket.createAddPacket(this) : ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }
}
