/*
 * Saved per-level map from ritual hearth positions to the guardian UUID that owns each one,
 * persisted through the level's data storage. Both keys and values are stored as strings so a
 * plain string-to-string codec can save them. Claims are first-come: once a position is owned,
 * other guardians are refused until the owner releases it.
 */
package com.valdeno.entity.tocon;

import com.mojang.serialization.Codec;
import com.valdeno.ValdenoMod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Per-level record of which guardian has claimed each ritual hearth position. */
final class GroveGuardians extends SavedData {
    /**
     * Keys are BlockPos.asLong values written in decimal. Decoding copies into a mutable HashMap,
     * while encoding saves an immutable snapshot.
     */
    static final Codec<GroveGuardians> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(GroveGuardians::new, data -> Map.copyOf(data.owners));

    private static final SavedDataType<GroveGuardians> TYPE = new SavedDataType<>(
            ValdenoMod.id("grove_guardians"), GroveGuardians::new, CODEC, null);

    private final Map<String, String> owners;

    private GroveGuardians() {
        this.owners = new HashMap<>();
    }

    private GroveGuardians(Map<String, String> values) {
        this.owners = new HashMap<>(values);
    }

    /**
     * Returns the level's single stored instance, loading it or creating an empty one on first
     * use.
     */
    static GroveGuardians get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Any holder counts, so a spot the caller already owns also reads as unavailable.
     */
    boolean available(BlockPos home) {
        return !this.owners.containsKey(Long.toString(home.asLong()));
    }

    /**
     * Returns true for a new claim or a repeat by the current owner, and false if another guardian
     * holds it. For example, A claims, then B is refused, then A again gets true without marking
     * the data dirty.
     */
    boolean claim(BlockPos home, UUID guardian) {
        String key = Long.toString(home.asLong());
        String id = guardian.toString();
        String current = this.owners.get(key);
        if (current != null) return current.equals(id);
        this.owners.put(key, id);
        this.setDirty();
        return true;
    }

    void release(BlockPos home, UUID guardian) {
        // Removes the claim only if this guardian is the one holding it.
        if (this.owners.remove(Long.toString(home.asLong()), guardian.toString())) this.setDirty();
    }
}
