// Stand-in for NeoForge: posted when an entity dies.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.player.Player;

public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(Player entity) {
        super(entity);
    }
}
