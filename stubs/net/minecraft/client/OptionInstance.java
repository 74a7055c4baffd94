// Stand-in for Minecraft's net.minecraft.client.OptionInstance, written for Valdeno: only the members the mod calls.
package net.minecraft.client;

/** One option's current value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
