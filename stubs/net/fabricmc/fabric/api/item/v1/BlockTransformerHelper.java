// Stand-in for Fabric API's net.fabricmc.fabric.api.item.v1.BlockTransformerHelper, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.item.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;

/** Block transforms done by tools; the stand-in keeps the axe's stripping. */
public final class BlockTransformerHelper {
    private static final Map<Block, CopyPropertiesProvider> STRIPPING = new HashMap<>();

    private BlockTransformerHelper() {
    }

    /** An axe used on any of the blocks turns it into the provider's state. */
    public static void registerStripping(Block[] blocks, CopyPropertiesProvider stripped) {
        for (Block block : blocks) STRIPPING.put(block, stripped);
    }

    /** What an axe makes of the state, if it strips at all (read by the stand-in's axe). */
    public static Optional<BlockState> getStrippedState(BlockState state) {
        CopyPropertiesProvider stripped = STRIPPING.get(state.getBlock());
        return stripped == null ? Optional.empty() : Optional.of(stripped.getState(state));
    }
}
