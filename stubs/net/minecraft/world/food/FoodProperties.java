// Stand-in for the game: what a food gives when eaten.
package net.minecraft.world.food;

public record FoodProperties(int nutrition) {
}
