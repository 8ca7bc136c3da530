// Stand-in for NeoForge: events about a player, here starting to track another and logging out.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    protected PlayerEvent(Player player) {
        super(player);
    }

    public static class StartTracking extends PlayerEvent {
        /**
         * Only players can be targets here, while in NeoForge the target is any Entity.
         */
        private final Player target;

        public StartTracking(Player tracker, Player target) {
            super(tracker);
            this.target = target;
        }

        public Player getTarget() {
            return target;
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }
}
