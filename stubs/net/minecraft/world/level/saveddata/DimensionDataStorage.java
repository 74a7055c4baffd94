// Stand-in for Minecraft's net.minecraft.world.level.saveddata.DimensionDataStorage, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A level's saved data, one instance per type id, made on first use. */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), id -> type.constructor().get());
    }
}
