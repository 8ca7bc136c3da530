// Stand-in for the game: the item component types the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;

public final class DataComponents {
    public static final Type<FoodProperties> FOOD = new Type<>("food");

    public record Type<T>(String name) {
    }
}
