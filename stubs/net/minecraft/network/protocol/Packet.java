// Stand-in for Minecraft's net.minecraft.network.protocol.Packet, written for Valdeno: only the members the mod calls.
package net.minecraft.network.protocol;

/** A message sent over a connection; the stand-in's packets only carry their data. */
public interface Packet {
}
