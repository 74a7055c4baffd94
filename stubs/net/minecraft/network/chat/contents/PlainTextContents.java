// Stand-in for Minecraft's net.minecraft.network.chat.contents.PlainTextContents, written for Valdeno: only the members the mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
}
