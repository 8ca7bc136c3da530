// Stand-in for the game: a player on the server, with health, food, movement state, the players
// tracking it and the messages it has read.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class ServerPlayer extends Player {
    public boolean onGround = true;
    public boolean inWater;
    public boolean inLava;
    public boolean jumping;
    public boolean sprinting;
    public Vec3 deltaMovement = Vec3.ZERO;
    public final List<String> messages = new ArrayList<>();
    public final Set<ServerPlayer> trackers = new LinkedHashSet<>();
    private final ServerLevel level;
    private final FoodData foodData = new FoodData();
    private float health = 20.0F;

    /** Joins the level. */
    public ServerPlayer(String name, ServerLevel level) {
        super(name);
        this.level = level;
        level.players().add(this);
    }

    public ServerLevel level() {
        return level;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    /** Posts LivingDamageEvent.Pre, takes its new damage off health, and posts the death at 0. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (health <= 0.0F) {
            return false;
        }
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, amount)).getNewDamage();
        setHealth(health - damage);
        if (health <= 0.0F) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        }
        return damage > 0.0F;
    }

    /** Keeps the rendered text, whether it goes to chat or, as overlay, to the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message.getString());
    }
}
