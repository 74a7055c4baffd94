// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written for Valdeno: only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.level.GameType;

/** The client's side of playing: the local player's game mode, and the actions sent to the server. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** A button of the open menu's screen, sent to the server. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }
}
