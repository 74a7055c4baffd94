// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.biome;

// Biomes are data in the game; the stand-in's carry no settings of their own. What the mod adds
// to them (spawns, features) is kept by Fabric's BiomeModifications, and biome tags answer
// through the biome's registry holder.
public final class Biome {
    public Biome() {}
}
