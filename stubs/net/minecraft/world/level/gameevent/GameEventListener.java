// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEventListener, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Hears the game events posted within its radius of its position. */
public interface GameEventListener {
    PositionSource getListenerSource();

    int getListenerRadius();

    boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context, Vec3 pos);
}
