// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks by path navigation; the stand-in's navigation walks straight to its target. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
