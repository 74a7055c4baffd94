// Stand-in for Minecraft's net.minecraft.network.chat.Style, written for Valdeno: only the members the mod calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** A text style: a colour and the formats (bold, italic) applied. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return new Style(format, formats);
        Set<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(formats);
        next.add(format);
        return new Style(color, next);
    }
}
