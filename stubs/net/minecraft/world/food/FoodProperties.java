// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties, written for Valdeno: only the members the mod calls.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
