// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen, written for Valdeno: only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {
    }

    /** Draws the entity in a box of the screen, turned toward the mouse; the stand-in draws nothing. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
                                                            int scale, float yOffset, float mouseX, float mouseY,
                                                            LivingEntity entity) {
    }
}
