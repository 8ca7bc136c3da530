// Stand-in for the game: a player's food bar, full at 20.
package net.minecraft.world.food;

public final class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
