// Stand-in for Minecraft's net.minecraft.world.entity.monster.spider.Spider, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The spider, as a plain monster with its health and speed. */
public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }
}
