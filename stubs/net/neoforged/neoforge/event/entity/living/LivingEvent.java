// Stand-in for NeoForge: an event about a living entity; here every one is a player.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class LivingEvent extends Event {
    private final Player entity;

    protected LivingEvent(Player entity) {
        this.entity = entity;
    }

    public Player getEntity() {
        return entity;
    }
}
