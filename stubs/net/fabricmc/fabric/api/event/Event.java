// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.event;

/** An event: listeners kept in registration order; the invoker calls them. */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
