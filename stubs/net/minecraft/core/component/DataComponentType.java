// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType, written for Valdeno: only the members the mod calls.
package net.minecraft.core.component;

/** The type of one item component: a key in a stack's component map. Compared by identity. */
public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
