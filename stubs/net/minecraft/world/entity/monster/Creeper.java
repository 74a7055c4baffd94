// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The creeper, as a plain monster: the mod only tells it apart from other monsters. */
public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }
}
