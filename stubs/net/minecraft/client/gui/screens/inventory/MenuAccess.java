// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.MenuAccess, written for Valdeno: only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen that shows a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
