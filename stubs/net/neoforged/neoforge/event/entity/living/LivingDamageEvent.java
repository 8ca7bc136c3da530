// Stand-in for NeoForge: posted before damage is taken off health; listeners may change it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.player.Player;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(Player entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        public Pre(Player entity, float damage) {
            super(entity);
            newDamage = damage;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public void setNewDamage(float newDamage) {
            this.newDamage = newDamage;
        }
    }
}
