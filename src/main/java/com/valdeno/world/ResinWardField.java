/*
 * Keeps one static memory of resin lantern positions, each with the game time it was last
 * observed. observe records lanterns, and nearest returns the closest still-stable recent one.
 * Both call reset first, so passing a different level object clears the memory; only one world is
 * tracked at a time.
 */
package com.valdeno.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Recently observed resin lanterns in the current world, at most 64 at a time. */
public final class ResinWardField {
    private static Object current;
    /**
     * With access order, putting an existing key refreshes it and moves it to the end, so the
     * iterator's first key is the least recently touched and is evicted when a 65th entry arrives.
     */
    private static final Map<BlockPos, Long> seen = new LinkedHashMap<>(64, .75F, true);

    private ResinWardField() {}

    public static void reset(Object level) {
        // The identity comparison means any other object, even one equal by value, clears the map.
        if (current != level) { current = level; seen.clear(); }
    }

    public static void observe(Level level, BlockPos lantern) {
        reset(level);
        seen.put(lantern.immutable(), level.getGameTime());
        if (seen.size() > 64) seen.remove(seen.keySet().iterator().next());
    }

    public static Vec3 nearest(Level level, Vec3 origin) {
        reset(level);
        long time = level.getGameTime();
        Vec3 best = null;
        // Starting the score at 36 means only lanterns closer than 6 blocks, measured to a point
        // 0.8 above the block base, can be returned; otherwise the result is null.
        double bestScore = 36D;
        var iterator = seen.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // Observations older than 100 ticks are dropped.
            if (time - entry.getValue() > 100) { iterator.remove(); continue; }
            BlockPos pos = entry.getKey();
            Vec3 candidate = new Vec3(pos.getX() + .5D, pos.getY() + .8D, pos.getZ() + .5D);
            double score = candidate.distanceToSqr(origin);
            // Because the distance test comes first, the block check runs only for lanterns that
            // would beat the current best.
            if (score < bestScore && RestorationField.stable(level, pos)) {
                best = candidate; bestScore = score;
            }
        }
        return best;
    }
}
