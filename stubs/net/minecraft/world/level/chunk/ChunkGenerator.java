// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

// The game's generators compute terrain from noise. The stand-in's generator reads an existing
// level instead: the terrain a test builds there is the terrain the generator "would generate",
// its heightmaps give the base heights and its biomes stand in for the biome source.
public class ChunkGenerator {
    private final WorldGenLevel level;

    public ChunkGenerator(WorldGenLevel level) {
        this.level = level;
    }

    // The heightmap's height (one above the topmost matching block) of the column.
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return level.getHeight(type, x, z);
    }

    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return level.getBiome(pos);
    }
}
