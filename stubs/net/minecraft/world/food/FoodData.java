// Stand-in for Minecraft's net.minecraft.world.food.FoodData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.food;

/** A player's hunger: food level 0 to 20 and saturation up to the food level. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }
}
