// Stand-in for Minecraft's net.minecraft.world.item.MapItem, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;

/** A filled map. The stand-in keeps no map pixels; a map's markers live in its MAP_DECORATIONS component. */
public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    /** Paints the biome colours onto the map: drawing only, nothing to do here. */
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
    }
}
