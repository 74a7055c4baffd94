// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * An entity's synched values by slot. With no client to send them to, a change only tells the
 * holder (onSyncedDataUpdated), as the receiving side of the game would. A client's copy of the
 * entity takes the values the server sends (getNonDefaultValues, then assignValues).
 */
public class SynchedEntityData {
    // Slot ids follow the class hierarchy: a class continues from the last id of its nearest
    // superclass that defined any, so ids never clash along one chain.
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;
    private final Map<Integer, Object> defaults;
    private final Map<Integer, EntityDataAccessor<?>> accessors;
    // Slots set since the server last sent its changes.
    private final Set<Integer> dirty = new TreeSet<>();

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.holder = holder;
        this.values = values;
        this.defaults = new HashMap<>(values);
        this.accessors = accessors;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(owner)) {
                id = LAST_ID.get(owner) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    Integer last = LAST_ID.get(c);
                    if (last != null) {
                        parent = last;
                        break;
                    }
                }
                id = parent + 1;
            }
            LAST_ID.put(owner, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Entity data item " + accessor + " is not defined for " + holder);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Entity data item " + accessor + " is not defined for " + holder);
        }
        Object old = values.put(accessor.id(), value);
        if (!Objects.equals(old, value)) {
            dirty.add(accessor.id());
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** What the server sends when a client starts seeing the entity: the values changed from their defaults. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> changed = new ArrayList<>();
        values.forEach((id, value) -> {
            if (!Objects.equals(defaults.get(id), value)) changed.add(new DataValue<>(id, value));
        });
        return changed;
    }

    /** What the server sends each tick: the values set since it last sent them. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> changed = new ArrayList<>();
        for (int id : dirty) changed.add(new DataValue<>(id, values.get(id)));
        dirty.clear();
        return changed;
    }

    /** Takes the values the server sent, telling the holder of each one that changed. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> sent) {
        for (DataValue<?> value : sent) set((EntityDataAccessor<Object>) accessors.get(value.id()), value.value());
    }

    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor + " in " + holder);
            }
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values, accessors);
        }
    }
}
