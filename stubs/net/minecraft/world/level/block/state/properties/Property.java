// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Every value a state may hold, in the order the state definition enumerates them. */
    public abstract List<T> getPossibleValues();
}
