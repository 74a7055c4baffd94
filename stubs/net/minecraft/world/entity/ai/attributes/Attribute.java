// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute: its default value and the range its value is clamped to. */
public class Attribute {
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(double defaultValue, double minValue, double maxValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}
