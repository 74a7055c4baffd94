// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.TreeFeature, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

// A plain straight tree: a trunk of the base height plus 0 to 2 blocks, capped by a leaf crown
// two blocks wide on its top two trunk blocks and one block wide above. SanctuaryTreeMixin
// injects at the head of place.
public class TreeFeature implements Feature {
    private final BlockState trunk;
    private final BlockState foliage;
    private final int baseHeight;
    private final MapCodec<TreeFeature> codec = MapCodec.unit(this);

    public TreeFeature(BlockState trunk, BlockState foliage, int baseHeight) {
        this.trunk = trunk;
        this.foliage = foliage;
        this.baseHeight = baseHeight;
    }

    @Override
    public MapCodec<TreeFeature> codec() {
        return codec;
    }

    // Needs dirt under the origin and replaceable space for the trunk and the crown; writes nothing otherwise.
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int height = baseHeight + random.nextInt(3);
        if (!level.getBlockState(origin.below()).is(BlockTags.DIRT) || origin.getY() + height >= level.getMaxY()) {
            return false;
        }
        for (int y = 0; y <= height; y++) {
            int radius = crownRadius(y, height);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (!level.getBlockState(origin.offset(x, y, z)).canBeReplaced()) return false;
                }
            }
        }
        for (int y = 0; y <= height; y++) {
            int radius = crownRadius(y, height);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    boolean corner = radius > 0 && Math.abs(x) == radius && Math.abs(z) == radius;
                    if ((x != 0 || z != 0 || y == height) && !corner) {
                        level.setBlock(origin.offset(x, y, z), foliage, 2);
                    }
                }
            }
            if (y < height) level.setBlock(origin.above(y), trunk, 2);
        }
        return true;
    }

    private static int crownRadius(int y, int height) {
        if (y == height) return 1;
        return y >= height - 2 ? 2 : 0;
    }
}
