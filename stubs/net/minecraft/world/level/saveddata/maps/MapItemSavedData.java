// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapItemSavedData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;

public class MapItemSavedData {
    // Marks a target on the map stack itself (in its MAP_DECORATIONS component), as explorer
    // maps do; the marker points down (rotation 180).
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
        MapDecorations decorations = stack.getOrDefault(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY);
        stack.set(DataComponents.MAP_DECORATIONS, decorations.withDecoration(id, entry));
    }
}
