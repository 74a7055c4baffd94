// Stand-in for Minecraft's net.minecraft.world.entity.projectile.arrow.AbstractArrow, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** Base of shot arrows and thrown tridents. */
public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }
}
