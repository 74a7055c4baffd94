// Stand-in for Minecraft's net.minecraft.world.level.gameevent.DynamicGameEventListener, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

/**
 * Wraps a listener that moves with its entity. The stand-in keeps no registration: the level asks
 * its entities for their listeners each time an event is posted (see GameEventDispatcher).
 */
public class DynamicGameEventListener<T extends GameEventListener> {
    private final T listener;

    public DynamicGameEventListener(T listener) {
        this.listener = listener;
    }

    T getListener() {
        return this.listener;
    }
}
