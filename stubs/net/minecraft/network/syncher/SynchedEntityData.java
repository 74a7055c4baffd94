// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An entity's synched values by slot. With no client to send them to, a change only tells the
 * holder (onSyncedDataUpdated), as the receiving side of the game would.
 */
public class SynchedEntityData {
    // Slot ids follow the class hierarchy: a class continues from the last id of its nearest
    // superclass that defined any, so ids never clash along one chain.
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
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
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor + " in " + holder);
            }
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values);
        }
    }
}
