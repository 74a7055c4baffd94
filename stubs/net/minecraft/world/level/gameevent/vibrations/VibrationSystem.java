// Stand-in for Minecraft's net.minecraft.world.level.gameevent.vibrations.VibrationSystem, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent.vibrations;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/**
 * Something that hears vibrations. Its Listener takes one vibration at a time; the vibration
 * travels one block per tick, and when it arrives the Ticker hands it to the User.
 */
public interface VibrationSystem {
    Data getVibrationData();

    User getVibrationUser();

    /** The vibration on its way to the listener, if any, and the ticks it still travels. */
    final class Data {
        private Vibration currentVibration;
        private int travelTimeInTicks;

        public Data() {
        }

        /** A vibration in flight: its event, the distance it travels, where it started and who made it. */
        private record Vibration(Holder<GameEvent> gameEvent, float distance, Vec3 pos, Entity entity, Entity projectileOwner) {
        }
    }

    /** The game event listener that schedules vibrations into the system's Data. */
    class Listener implements GameEventListener {
        private final VibrationSystem system;

        public Listener(VibrationSystem system) {
            this.system = system;
        }

        @Override
        public PositionSource getListenerSource() {
            return this.system.getVibrationUser().getPositionSource();
        }

        @Override
        public int getListenerRadius() {
            return this.system.getVibrationUser().getListenerRadius();
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context, Vec3 pos) {
            Data data = this.system.getVibrationData();
            User user = this.system.getVibrationUser();
            if (data.currentVibration != null) return false;
            Optional<Vec3> listenerPos = user.getPositionSource().getPosition(level);
            if (listenerPos.isEmpty() || !user.canReceiveVibration(level, BlockPos.containing(pos), event, context)) {
                return false;
            }
            Entity source = context.sourceEntity();
            Entity owner = source instanceof Projectile projectile ? projectile.getOwner() : null;
            float distance = (float) pos.distanceTo(listenerPos.get());
            data.currentVibration = new Data.Vibration(event, distance, pos, source, owner);
            data.travelTimeInTicks = Mth.floor(distance);
            return true;
        }
    }

    interface Ticker {
        /** Moves the current vibration one tick on; on arrival the User receives it and the Data is free again. */
        static void tick(Level level, Data data, User user) {
            if (!(level instanceof ServerLevel serverLevel) || data.currentVibration == null) return;
            if (--data.travelTimeInTicks > 0) return;
            Data.Vibration vibration = data.currentVibration;
            data.currentVibration = null;
            data.travelTimeInTicks = 0;
            user.onReceiveVibration(serverLevel, BlockPos.containing(vibration.pos()), vibration.gameEvent(),
                    vibration.entity(), vibration.projectileOwner(), vibration.distance());
        }
    }

    interface User {
        int getListenerRadius();

        PositionSource getPositionSource();

        boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context);

        void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity entity, Entity projectileOwner,
                float distance);
    }
}
