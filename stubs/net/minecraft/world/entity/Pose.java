// Stand-in for the game: the body poses the mod uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING, SWIMMING
}
