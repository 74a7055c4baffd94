// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, written for Valdeno: only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The client's connection to its server, which is the integrated one: what the client sends is
 * handled at once by the connection of the player it plays as there.
 */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void send(Packet packet) {
        if (packet instanceof ServerboundContainerButtonClickPacket click) {
            serverPlayer.connection.handleContainerButtonClick(click);
        } else if (packet instanceof ServerboundContainerClosePacket close) {
            serverPlayer.connection.handleContainerClose(close);
        }
    }

    /** The totem the revival animation shows: one held in either hand, else a plain one. */
    private static ItemStack findTotem(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING)) return stack;
        }
        return new ItemStack(Items.TOTEM_OF_UNDYING);
    }
}
