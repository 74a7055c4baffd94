// Stand-in for Minecraft's net.minecraft.client.gui.Font, written for Valdeno: only the members the mod calls.
package net.minecraft.client.gui;

/** The font text is drawn in; the stand-in draws no text, so it has no glyphs. */
public class Font {
}
