// Stand-in for Minecraft's net.minecraft.world.item.component.TooltipDisplay, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
}
