// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The warden, as a plain monster with its stats; the mod only looks for it. */
public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
