// Stand-in for the game: the damage sources the mod asks for.
package net.minecraft.world.damagesource;

public final class DamageSources {
    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }
}
