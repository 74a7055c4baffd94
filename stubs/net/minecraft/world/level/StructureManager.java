// Stand-in for Minecraft's net.minecraft.world.level.StructureManager, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

// Handed to structure pieces while they place blocks; the mod's pieces do not ask it anything.
public class StructureManager {
}
