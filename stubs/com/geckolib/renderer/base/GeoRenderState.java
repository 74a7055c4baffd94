// Stand-in for GeckoLib's com.geckolib.renderer.base.GeoRenderState, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.base;

import java.util.Map;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;

/** A render state that carries GeckoLib data: values by ticket, filled when the state is extracted. */
public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        getDataMap().put(ticket, data);
    }

    /** The value stored under the ticket, or null. */
    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) getDataMap().get(ticket);
    }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        D value = getGeckolibData(ticket);
        return value == null ? defaultValue : value;
    }

    /** How far the frame lies between the last tick and the next, 0..1. */
    default float getPartialTick() {
        return getOrDefaultGeckolibData(DataTickets.PARTIAL_TICK, 0.0F);
    }
}
