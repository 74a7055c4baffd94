// Stand-in for GeckoLib's com.geckolib.constant.dataticket.DataTicket, written for Valdeno: only the members the mod calls.
package com.geckolib.constant.dataticket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A typed key for animation and render data. Tickets are interned by id. */
public final class DataTicket<D> {
    private static final Map<String, DataTicket<?>> TICKETS = new ConcurrentHashMap<>();

    private final Class<? extends D> objectType;

    private DataTicket(String id, Class<? extends D> objectType) {
        this.objectType = objectType;
    }

    @SuppressWarnings("unchecked")
    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        DataTicket<?> ticket = TICKETS.computeIfAbsent(id, key -> new DataTicket<>(key, objectType));
        if (ticket.objectType != objectType) throw new IllegalArgumentException("DataTicket " + id + " already exists with type " + ticket.objectType);
        return (DataTicket<D>) ticket;
    }
}
