// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
