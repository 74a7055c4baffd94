// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING
}
