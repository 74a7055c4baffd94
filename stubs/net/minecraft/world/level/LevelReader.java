// Stand-in for Minecraft's net.minecraft.world.level.LevelReader, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndLightGetter {
    Holder<Biome> getBiome(BlockPos pos);

    int getSeaLevel();

    // The brighter of sky light (less the time of day's darkening) and block light at pos, 0..15.
    int getMaxLocalRawBrightness(BlockPos pos);

    // One above the topmost block of the column that the heightmap counts, or the bottom of the world.
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // The stand-in's world has no chunks to unload: everything within the build height is there.
    default boolean hasChunkAt(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }
}
