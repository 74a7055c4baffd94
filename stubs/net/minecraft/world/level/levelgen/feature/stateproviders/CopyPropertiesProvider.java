// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// Gives its block's state with every property value of the source state that the block also
// has (a log's axis, for example); the block's other properties keep their defaults.
public class CopyPropertiesProvider {
    private final Block block;

    public CopyPropertiesProvider(Block block) {
        this.block = block;
    }

    public BlockState getState(BlockState source) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<Property<?>, Comparable<?>> entry : source.getValues().entrySet()) {
            if (state.hasProperty(entry.getKey())) state = copy(state, entry.getKey(), entry.getValue());
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState copy(BlockState state, Property<T> property, Comparable<?> value) {
        return state.setValue(property, (T) value);
    }
}
