// Stand-in for Minecraft's net.minecraft.ChatFormatting, written for Valdeno: only the members the mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', -1),
    ITALIC('o', -1);

    private final int color;

    ChatFormatting(char code, int color) {
        this.color = color;
    }

    public boolean isColor() {
        return color >= 0;
    }
}
