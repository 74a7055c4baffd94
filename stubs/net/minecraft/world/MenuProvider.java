// Stand-in for Minecraft's net.minecraft.world.MenuProvider, written for Valdeno: only the members the mod calls.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/** Makes the menu a player opens, with its title. */
public interface MenuProvider extends MenuConstructor {
}
