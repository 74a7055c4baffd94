// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    // true first, so the first state of a definition has every flag set until a block picks its default.
    private static final List<Boolean> VALUES = List.of(true, false);

    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return VALUES;
    }
}
