// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

// What features and structure pieces place blocks into. The stand-in's ServerLevel is one, so a
// feature can be placed straight into a test's level.
public interface WorldGenLevel extends ServerLevelAccessor {
}
