// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBossEventPacket, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/** Shows, updates or hides a boss bar on the player's screen; each one carries the bar's state when sent. */
public record ClientboundBossEventPacket(UUID id, Operation operation, Component name, float progress) implements Packet {
    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.ADD, event.getName(), event.getProgress());
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, Component.empty(), 0.0F);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE_PROGRESS, event.getName(), event.getProgress());
    }

    public enum Operation {
        ADD,
        REMOVE,
        UPDATE_PROGRESS
    }
}
