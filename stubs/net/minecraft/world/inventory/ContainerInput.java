// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput, written for Valdeno: only the members the mod calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: a plain pick-up/put-down click, or a shift-click moving the stack across. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE
}
