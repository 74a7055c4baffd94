// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors, written for Valdeno: only the members the mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The tint sources of tinted blocks, by block and tint index. */
public class BlockColors {
    // The plains foliage colour; the stand-in's biomes carry no colours of their own.
    private static final int DEFAULT_FOLIAGE = 0x48B518;

    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public static BlockColors createDefault() {
        BlockColors colors = new BlockColors();
        colors.register(Blocks.OAK_LEAVES, state -> DEFAULT_FOLIAGE);
        return colors;
    }

    private void register(Block block, BlockTintSource... tintSources) {
        sources.put(block, List.of(tintSources));
    }

    /** The source for one tint index of the block, or null when it has none. */
    public BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> list = sources.get(state.getBlock());
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
