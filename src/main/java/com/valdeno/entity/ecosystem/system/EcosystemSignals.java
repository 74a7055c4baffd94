/*
 * Broadcasts an event from a point. radius is clamped to 0..20 and ticks to 1..400. Every living
 * ecosystem creature with AI inside that sphere, other than the source, gets a Signal record.
 * DANGER signals also alert ToCons and alarm Deep Dark bats in the same sphere, and those two
 * groups do not exclude the source.
 */
package com.valdeno.entity.ecosystem.system;

import com.valdeno.entity.bat.DeepDarkBatEntity;
import com.valdeno.entity.ecosystem.EcosystemCreatureEntity;
import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EcosystemSignals {
    private EcosystemSignals() {}

    public enum Type { DANGER, THUNDER }

    public record Signal(Type type, Vec3 origin, int duration) {}

    public static void emit(ServerLevel world, Entity source, Type type, Vec3 origin,
                            double radius, int ticks) {
        radius = Math.min(20, Math.max(0, radius));
        // A zero or negative radius sends nothing.
        if (radius == 0) return;
        double radiusSq = radius * radius;
        // The box query is followed by a squared-distance check, which turns the box into a
        // sphere.
        AABB area = new AABB(origin, origin).inflate(radius);
        Signal signal = new Signal(type, origin, Math.min(400, Math.max(1, ticks)));
        for (EcosystemCreatureEntity creature : world.getEntitiesOfClass(EcosystemCreatureEntity.class,
                area, candidate -> candidate != source && candidate.isAlive()
                        && !candidate.isNoAi())) {
            if (creature.distanceToSqr(origin) <= radiusSq) creature.receiveEcosystemSignal(signal);
        }

        // ToCons react only to danger signals, by entering the alert state, and Deep Dark bats by
        // hearing an alarm.
        if (type == Type.DANGER) {
            for (ToconEntity tocon : world.getEntitiesOfClass(ToconEntity.class, area,
                    candidate -> candidate.isAlive() && !candidate.isNoAi())) {
                if (tocon.distanceToSqr(origin) <= radiusSq) {
                    // The ToCon alert takes the given ticks capped at 100, not the clamped
                    // duration, so 300 becomes 100.
                    tocon.begin("alert", Math.min(100, ticks));
                }
            }
            for (DeepDarkBatEntity bat : world.getEntitiesOfClass(DeepDarkBatEntity.class, area,
                    candidate -> candidate.isAlive() && !candidate.isNoAi())) {
                if (bat.distanceToSqr(origin) <= radiusSq) bat.hearValdenoAlarm(origin);
            }
        }
    }
}
