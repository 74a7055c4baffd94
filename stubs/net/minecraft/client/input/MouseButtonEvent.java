// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent, written for Valdeno: only the members the mod calls.
package net.minecraft.client.input;

/** A mouse button (0 left, 1 right, 2 middle) pressed or released at a point of the screen. */
public record MouseButtonEvent(double x, double y, int button) {
}
