/*
 * Server-side rules for a downed state and a voluntary crawl, both shown as the swimming pose. A
 * blow that would kill a player instead leaves them at reduced health, downed, immune to further
 * damage and held in place for a 30-second bleed-out. That ends early by eating food or by a
 * crouching player staying close for two seconds, and otherwise in a forced kill. Per-player
 * progress lives in STATES, shared by the event handlers and the toggle request; flag changes are
 * pushed to clients through SurvivalNetworking.syncState, and newly tracking players get the
 * current snapshot.
 */
package com.pellelor.ragdoll;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.pellelor.ragdoll.SurvivalNetworking.PlayerStatePayload;
import com.pellelor.ragdoll.SurvivalNetworking.ToggleCrawlPayload;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SurvivalServerHandler {
    /**
     * 20 ticks per second, so 600 ticks make a 30-second bleed-out.
     */
    private static final int BLEED_OUT_TICKS = 20 * 30;
    private static final int REVIVE_TICKS = 20 * 2;
    /**
     * Compared with squared distance, so helpers must stand closer than about 1.73 blocks, the
     * square root of 3.
     */
    private static final double REVIVE_DISTANCE_SQUARED = 3.0;
    private static final float REVIVED_HEALTH = 6.0F;
    /**
     * An entry exists while a player crawls or is downed and is removed on crawl-off, recovery,
     * bleed-out, death or logout; recover puts it back for a player who was crawling when downed.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<>();
    /**
     * UUIDs currently being killed by bleedOut; each is held only for the duration of that
     * hurtServer call.
     */
    private static final Set<UUID> FINAL_DEATHS = new HashSet<>();

    public static void handleToggleCrawl(
            ToggleCrawlPayload payload,
            IPayloadContext context
    ) {
        if (context.player() instanceof ServerPlayer player) {
            toggleCrawl(player);
        }
    }

    @SubscribeEvent
    public void onPlayerTickPre(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerState state = STATES.get(player.getUUID());
        // Runs before the tick's movement so a downed player cannot jump; the Post handler zeroes
        // their velocity as well.
        if (state != null && state.downed) {
            player.setJumping(false);
        }
    }

    @SubscribeEvent
    public void onLethalDamage(LivingDamageEvent.Pre event) {
        if (
                !(event.getEntity() instanceof ServerPlayer player) ||
                FINAL_DEATHS.contains(player.getUUID())
        ) {
            return;
        }

        PlayerState state = STATES.get(player.getUUID());
        // Downed players take no damage at all, so only bleedOut, which skips this handler through
        // FINAL_DEATHS, ends them by damage.
        if (state != null && state.downed) {
            event.setNewDamage(0.0F);
            return;
        }

        // Lethal means the incoming damage reaches current health. The state is created here only
        // when no entry exists, so a crawler keeps the pose saved before crawling.
        if (
                player.getHealth() > 0.0F &&
                event.getNewDamage() >= player.getHealth()
        ) {
            if (state == null) {
                state = new PlayerState(player.getForcedPose());
                STATES.put(player.getUUID(), state);
            }

            enterDowned(player, state);
            // Damage is cut to leave one health point: at 5 health, a hit of 8 becomes 4. A player
            // at 1 health or less takes none.
            event.setNewDamage(Math.max(0.0F, player.getHealth() - 1.0F));
        }
    }

    @SubscribeEvent
    public void onItemConsumed(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerState state = STATES.get(player.getUUID());
        if (state == null || !state.downed) {
            return;
        }

        ItemStack consumed = event.getItem();
        FoodProperties food = consumed.get(DataComponents.FOOD);
        if (food == null) {
            return;
        }

        // Nutrition is clamped to 4..8 health: nutrition 2 gives 4, 6 gives 6, 10 gives 8.
        float recoveredHealth =
                Math.max(4.0F, Math.min(8.0F, food.nutrition()));
        recover(
                player,
                state,
                recoveredHealth,
                "message.toggleragdollbyghad9820.self_recovered"
        );
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }

        // Crawling alone only re-asserts the swimming pose each tick, in case something has
        // changed the forced or current pose.
        if (state.crawling && !state.downed) {
            enforceSwimmingPose(player);
            return;
        }

        if (!state.downed) {
            return;
        }

        enforceSwimmingPose(player);
        player.setSprinting(false);
        // Zeroing velocity after every tick keeps a downed player in place.
        player.setDeltaMovement(Vec3.ZERO);

        // Any break in crouching or distance, or a different nearest helper, restarts the
        // two-second count from zero.
        ServerPlayer helper = nearestCrouchingHelper(player);
        if (helper == null) {
            state.reviverId = null;
            state.reviveTicks = 0;
        } else {
            if (!helper.getUUID().equals(state.reviverId)) {
                state.reviverId = helper.getUUID();
                state.reviveTicks = 0;
            }

            state.reviveTicks++;

            if (state.reviveTicks >= REVIVE_TICKS) {
                helper.sendSystemMessage(
                        Component.translatable(
                                "message.toggleragdollbyghad9820.revive_complete"
                        ),
                        true
                );
                recover(
                        player,
                        state,
                        REVIVED_HEALTH,
                        "message.toggleragdollbyghad9820.revived"
                );
                return;
            }

            // Progress is shown in whole seconds rounded up: at 20 ticks, (40 - 20 + 19) / 20 = 1.
            // With REVIVE_TICKS at 40 this is the only progress message, since tick 40 revives
            // first.
            if (state.reviveTicks % 20 == 0) {
                helper.sendSystemMessage(
                        Component.translatable(
                                "message.toggleragdollbyghad9820.revive_progress",
                                ((REVIVE_TICKS - state.reviveTicks) + 19) / 20
                        ),
                        true
                );
            }
        }

        // The bleed-out timer keeps running during a revive attempt and only stops when recovery
        // returns above.
        state.remainingTicks--;
        if (state.remainingTicks <= 0) {
            bleedOut(player, state);
            return;
        }

        // Once a second the countdown is shown and re-synced; the first message comes at 580 ticks
        // left, reading 29 seconds.
        if (state.remainingTicks % 20 == 0) {
            int seconds = state.remainingTicks / 20;
            player.sendSystemMessage(
                    Component.translatable(
                            "message.toggleragdollbyghad9820.bleedout",
                            seconds
                    ),
                    true
            );
            SurvivalNetworking.syncState(player, statePayload(player, state));
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        if (
                !(event.getEntity() instanceof ServerPlayer tracker) ||
                !(event.getTarget() instanceof ServerPlayer target)
        ) {
            return;
        }

        PlayerState state = STATES.get(target.getUUID());
        // Only crawling or downed players need a snapshot; a player without an entry already looks
        // normal to a new tracker.
        if (state == null || (!state.crawling && !state.downed)) {
            return;
        }

        // Sent to the tracker alone, because the target and existing trackers already hold this
        // state.
        PacketDistributor.sendToPlayer(
                tracker,
                statePayload(target, state)
        );
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Any death clears the entry and tells clients to drop the pose, including the kill
            // issued by bleedOut.
            STATES.remove(player.getUUID());
            SurvivalNetworking.syncState(
                    player,
                    new PlayerStatePayload(
                            player.getUUID(),
                            false,
                            false,
                            0
                    )
            );
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerState state = STATES.remove(player.getUUID());
        if (state == null) {
            return;
        }

        restorePose(player, state);
        SurvivalNetworking.syncState(
                player,
                new PlayerStatePayload(
                        player.getUUID(),
                        false,
                        false,
                        0
                )
        );
    }

    private static void toggleCrawl(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        if (state != null && state.downed) {
            player.sendSystemMessage(
                    Component.translatable(
                            "message.toggleragdollbyghad9820.downed_cannot_crawl"
                    ),
                    true
            );
            return;
        }

        // Both switching on and switching off require standing on ground outside water and lava.
        if (
                !player.onGround() ||
                player.isInWater() ||
                player.isInLava()
        ) {
            player.sendSystemMessage(
                    Component.translatable(
                            "message.toggleragdollbyghad9820.crawl_ground_only"
                    ),
                    true
            );
            return;
        }

        // The current forced pose is saved before crawling changes it, so restorePose can put it
        // back later.
        if (state == null) {
            state = new PlayerState(player.getForcedPose());
            STATES.put(player.getUUID(), state);
        }

        if (state.crawling) {
            // The flag is cleared before restorePose. wasCrawling is only set on entering the
            // downed state, and it is cleared or the entry removed on recovery, so the saved
            // forced pose is used here.
            state.crawling = false;
            restorePose(player, state);
            STATES.remove(player.getUUID());
            player.sendSystemMessage(
                    Component.translatable(
                            "message.toggleragdollbyghad9820.crawl_disabled"
                    ),
                    true
            );
            // Both flags are now false, so clients remove the player's entry and reset the pose.
            SurvivalNetworking.syncState(player, statePayload(player, state));
        } else {
            state.crawling = true;
            enforceSwimmingPose(player);
            player.sendSystemMessage(
                    Component.translatable(
                            "message.toggleragdollbyghad9820.crawl_enabled"
                    ),
                    true
            );
            SurvivalNetworking.syncState(player, statePayload(player, state));
        }
    }

    private static void enterDowned(ServerPlayer player, PlayerState state) {
        state.downed = true;
        state.remainingTicks = BLEED_OUT_TICKS;
        // Remembers a crawl in progress so recovery returns to crawling instead of standing.
        state.wasCrawling = state.crawling;
        state.crawling = false;
        state.reviverId = null;
        state.reviveTicks = 0;
        enforceSwimmingPose(player);
        // Called even when enforceSwimmingPose returned early, so dimensions are refreshed on
        // every entry into the downed state.
        player.refreshDimensions();

        FoodData foodData = player.getFoodData();
        // Keeps the food bar below the full 20 so ordinary food can still be eaten, which is how
        // onItemConsumed lets a downed player recover: 20 becomes 19, lower levels stay.
        foodData.setFoodLevel(
                Math.min(foodData.getFoodLevel(), 19)
        );

        player.sendSystemMessage(
                Component.translatable(
                        "message.toggleragdollbyghad9820.downed"
                ),
                true
        );
        SurvivalNetworking.syncState(player, statePayload(player, state));
    }

    private static void enforceSwimmingPose(ServerPlayer player) {
        // Skips when both poses already match, so the per-tick callers do not refresh dimensions
        // every tick.
        if (
                player.getForcedPose() == Pose.SWIMMING &&
                player.getPose() == Pose.SWIMMING
        ) {
            return;
        }

        player.setForcedPose(Pose.SWIMMING);
        player.setPose(Pose.SWIMMING);
        player.refreshDimensions();
    }

    private static ServerPlayer nearestCrouchingHelper(ServerPlayer downedPlayer) {
        ServerPlayer nearest = null;
        // Starting at the threshold makes only candidates strictly closer than it eligible; equal
        // distances keep the first found.
        double nearestDistance = REVIVE_DISTANCE_SQUARED;

        // Only players in the downed player's own level are searched, and other downed players
        // cannot help.
        for (ServerPlayer candidate : downedPlayer.level().players()) {
            if (candidate == downedPlayer || !candidate.isCrouching()) {
                continue;
            }

            PlayerState candidateState = STATES.get(candidate.getUUID());
            if (candidateState != null && candidateState.downed) {
                continue;
            }

            double distance = candidate.distanceToSqr(downedPlayer);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    private static void recover(
            ServerPlayer player,
            PlayerState state,
            float health,
            String messageKey
    ) {
        // The entry is removed first, so events after this see a normal player. A player who was
        // crawling when downed is put back in the swimming pose, so crawls again under this entry.
        // Health is capped at the maximum.
        STATES.remove(player.getUUID());
        restorePose(player, state);
        if (state.wasCrawling) {
            state.downed = false;
            state.crawling = true;
            state.wasCrawling = false;
            STATES.put(player.getUUID(), state);
        }
        player.setHealth(Math.min(player.getMaxHealth(), health));
        player.sendSystemMessage(Component.translatable(messageKey), true);
        SurvivalNetworking.syncState(
                player,
                new PlayerStatePayload(
                        player.getUUID(),
                        state.crawling,
                        false,
                        0
                )
        );

        // Whoever was last counted as reviver is told, whether recovery came from reviving or from
        // eating.
        if (state.reviverId != null) {
            ServerPlayer reviver = player.level()
                    .getServer()
                    .getPlayerList()
                    .getPlayer(state.reviverId);
            if (reviver != null) {
                reviver.sendSystemMessage(
                        Component.translatable(
                                "message.toggleragdollbyghad9820.revived_someone"
                        ),
                        true
                );
            }
        }
    }

    private static void bleedOut(ServerPlayer player, PlayerState state) {
        // Without the entry, this damage is no longer zeroed as it would be for a downed player.
        STATES.remove(player.getUUID());
        restorePose(player, state);
        // Marked so the lethal-damage handler lets this kill through instead of downing again
        FINAL_DEATHS.add(player.getUUID());
        try {
            player.hurtServer(player.level(),
                    player.damageSources().genericKill(),
                    Float.MAX_VALUE
            );
        } finally {
            // The finally block removes the mark even if hurtServer throws, so a later lethal hit
            // can down the player again.
            FINAL_DEATHS.remove(player.getUUID());
        }
    }

    private static void restorePose(ServerPlayer player, PlayerState state) {
        // A player who was crawling before being downed goes back to swimming; otherwise the
        // forced pose saved when the entry was created is restored.
        Pose restoredPose = state.wasCrawling
                ? Pose.SWIMMING
                : state.previousForcedPose;
        player.setForcedPose(restoredPose);
        // With no forced pose left, crouching or standing is chosen from the crouch flag.
        player.setPose(
                restoredPose == null
                        ? player.isCrouching()
                                ? Pose.CROUCHING
                                : Pose.STANDING
                        : restoredPose
        );
        player.refreshDimensions();
    }

    private static PlayerStatePayload statePayload(ServerPlayer player, PlayerState state) {
        return new PlayerStatePayload(
                player.getUUID(),
                state.crawling,
                state.downed,
                state.remainingTicks
        );
    }

    private static final class PlayerState {
        /**
         * Forced pose the player had when the entry was made; restored when crawling or the downed
         * state ends.
         */
        private final Pose previousForcedPose;
        private boolean crawling;
        /**
         * Set only by enterDowned, so recovery can return to crawling.
         */
        private boolean wasCrawling;
        private boolean downed;
        private int remainingTicks;
        /**
         * Helper counted in reviveTicks; reset when the helper changes or leaves.
         */
        private UUID reviverId;
        private int reviveTicks;

        private PlayerState(Pose previousForcedPose) {
            this.previousForcedPose = previousForcedPose;
        }
    }
}
