// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    /**
     * Package-private in this stub, while Minecraft's create methods are public.
     */
    static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @SafeVarargs
    static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, List.of(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }
}
