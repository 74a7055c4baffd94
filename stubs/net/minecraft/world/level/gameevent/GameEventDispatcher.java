// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEventDispatcher, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Delivers a level's game events. The entities near the event are asked for their dynamic
 * listeners (updateDynamicGameEventListener); each listener whose position lies within its radius
 * of the event handles it.
 */
public class GameEventDispatcher {
    // The widest listener radius that is searched for.
    private static final double SEARCH_RADIUS = 64.0;
    private final ServerLevel level;

    public GameEventDispatcher(ServerLevel level) {
        this.level = level;
    }

    public void post(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        List<GameEventListener> listeners = new ArrayList<>();
        for (Entity entity : this.level.getEntities((Entity) null, new AABB(pos, pos).inflate(SEARCH_RADIUS), Entity::isAlive)) {
            entity.updateDynamicGameEventListener((dynamic, level) -> listeners.add(dynamic.getListener()));
        }
        for (GameEventListener listener : listeners) {
            Optional<Vec3> listenerPos = listener.getListenerSource().getPosition(this.level);
            if (listenerPos.isEmpty()) continue;
            double radius = listener.getListenerRadius();
            if (listenerPos.get().distanceToSqr(pos) <= radius * radius) {
                listener.handleGameEvent(this.level, event, context, pos);
            }
        }
    }
}
