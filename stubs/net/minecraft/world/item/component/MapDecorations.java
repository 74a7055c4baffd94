// Stand-in for Minecraft's net.minecraft.world.item.component.MapDecorations, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

// The markers a map stack carries by id (an explorer map's target, for example), kept in the
// stack's MAP_DECORATIONS component.
public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());

    public MapDecorations {
        decorations = Map.copyOf(decorations);
    }

    // A copy with the entry added, or replacing the one of the same id.
    public MapDecorations withDecoration(String id, Entry entry) {
        Map<String, Entry> copy = new LinkedHashMap<>(decorations);
        copy.put(id, entry);
        return new MapDecorations(copy);
    }

    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {
    }
}
