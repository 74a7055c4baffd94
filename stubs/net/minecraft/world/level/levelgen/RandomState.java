// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen;

// The stand-in has no noise router: terrain heights come from the level that the chunk generator
// reads, so a random state is only passed along.
public final class RandomState {
    public RandomState() {}
}
