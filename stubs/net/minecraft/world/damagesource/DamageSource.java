// Stand-in for the game: what caused a hit.
package net.minecraft.world.damagesource;

public record DamageSource(String name) {
}
