// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents, written for Valdeno: only the members the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of this part alone. */
    String text();
}
