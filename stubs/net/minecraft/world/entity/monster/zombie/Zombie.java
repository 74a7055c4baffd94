// Stand-in for Minecraft's net.minecraft.world.entity.monster.zombie.Zombie, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The zombie, as a plain monster: the hostile that the mod's guards are set against. */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
