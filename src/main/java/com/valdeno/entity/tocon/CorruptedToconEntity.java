/*
 * A Tocon entity always built with the CORRUPTED role, and tagged with Minecraft's Enemy marker
 * interface as a monster.
 */
package com.valdeno.entity.tocon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public final class CorruptedToconEntity extends ToconEntity implements Enemy {
    public CorruptedToconEntity(EntityType<? extends ToconEntity> type, Level world) {
        super(type, world, ToconRole.CORRUPTED);
    }
}
