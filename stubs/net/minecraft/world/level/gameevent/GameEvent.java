// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A kind of game event (a block broken, an explosion...). The constants are holders that keep
 * their identity, so listeners compare them with {@code ==}.
 */
public final class GameEvent {
    public static final Holder<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder<GameEvent> ENTITY_ACTION = register("entity_action");
    public static final Holder<GameEvent> ENTITY_DAMAGE = register("entity_damage");
    public static final Holder<GameEvent> EXPLODE = register("explode");
    public static final Holder<GameEvent> PROJECTILE_LAND = register("projectile_land");

    private GameEvent(String name) {
    }

    private static Holder<GameEvent> register(String name) {
        return Holder.direct(new GameEvent(name));
    }

    /** Who or what caused an event: the source entity and the block state it affected, each possibly null. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity sourceEntity) {
            return new Context(sourceEntity, null);
        }

        public static Context of(Entity sourceEntity, BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
