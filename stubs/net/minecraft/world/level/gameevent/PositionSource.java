// Stand-in for Minecraft's net.minecraft.world.level.gameevent.PositionSource, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where a listener is; empty when it has no place (its entity is gone). */
public interface PositionSource {
    Optional<Vec3> getPosition(Level level);
}
