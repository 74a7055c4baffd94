// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, written for Valdeno: only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The client's own player. Its game mode is the one the client's game mode holds. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) {
        super(level, name);
        this.connection = connection;
    }

    private GameType mode() {
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        return gameMode == null ? GameType.SURVIVAL : gameMode.getPlayerMode();
    }

    @Override
    public boolean isCreative() {
        return mode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return mode() == GameType.SPECTATOR;
    }

    /** Closes the open menu here and tells the server to close it there. */
    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
    }
}
