/*
 * Client-side mirror of which players the server reports as crawling or downed. The mirror is used
 * to force the swimming pose on those players locally and to switch the local player's camera
 * while downed. setPlayerState is fed by incoming packets, applyPoses makes loaded entities match
 * the map on each tick, and clear wipes everything when no world is loaded.
 */
package com.pellelor.ragdoll;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

public final class SurvivalClientState {
    /**
     * Holds an entry only for players that are crawling or downed; applyPoses only checks whether
     * an entry exists, not its flags.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();
    /**
     * UUIDs whose forced pose this class set, so a pose is only reset to null for players it
     * changed itself.
     */
    private static final Set<UUID> APPLIED_POSES = new HashSet<>();
    private static UUID localDownedPlayer;
    /**
     * Camera to return to when the local player stops being downed; null when the camera was not
     * switched.
     */
    private static CameraType previousCamera;

    private SurvivalClientState() {
    }

    public static void setPlayerState(
            UUID playerId,
            boolean crawling,
            boolean downed
    ) {
        Minecraft minecraft =
                Minecraft.getInstance();

        if (!crawling && !downed) {
            PLAYER_STATES.remove(playerId);

            boolean removedAppliedPose =
                    APPLIED_POSES.remove(playerId);

            Player player = minecraft.level == null
                    ? null
                    : minecraft.level.getPlayerByUUID(playerId);

            if (player != null && removedAppliedPose) {
                player.setForcedPose(null);
            }
        } else {
            PLAYER_STATES.put(
                    playerId,
                    new PlayerState(crawling, downed)
            );
        }

        if (downed) {
            // Only the first downed update for the local player switches the camera; later
            // countdown updates with downed set pass by.
            if (
                    minecraft.player != null &&
                    minecraft.player.getUUID().equals(playerId) &&
                    localDownedPlayer == null
            ) {
                localDownedPlayer = playerId;

                // A third-person view is left as it is, and previousCamera stays null so nothing
                // is restored later.
                if (minecraft.options
                        .getCameraType()
                        .isFirstPerson()) {
                    previousCamera =
                            minecraft.options
                                    .getCameraType();

                    minecraft.options.setCameraType(
                            CameraType.THIRD_PERSON_BACK
                    );
                }
            }
        } else if (playerId.equals(localDownedPlayer)) {
            localDownedPlayer = null;
            restoreCamera(minecraft);
        }
    }

    /**
     * Needs a non-null level, which the tick handler checks. Each player is posed on first sight,
     * and again when a new entity with the same UUID appears without the pose (tracked again,
     * respawned or changed dimension). Players not yet loaded keep their entry and are posed when
     * they appear.
     */
    public static void applyPoses(Minecraft minecraft) {
        for (Player player : minecraft.level.players()) {
            UUID playerId = player.getUUID();
            PlayerState state =
                    PLAYER_STATES.get(playerId);

            if (state == null) {
                if (APPLIED_POSES.remove(playerId)) {
                    player.setForcedPose(null);
                }

                continue;
            }

            // setPose and refreshDimensions follow so the hitbox and eye height match the swimming
            // pose in the same tick.
            if (APPLIED_POSES.add(playerId) || player.getForcedPose() != Pose.SWIMMING) {
                player.setForcedPose(Pose.SWIMMING);
                player.setPose(Pose.SWIMMING);
                player.refreshDimensions();
            }
        }
    }

    public static void clear() {
        PLAYER_STATES.clear();
        APPLIED_POSES.clear();
        localDownedPlayer = null;
        restoreCamera(Minecraft.getInstance());
    }

    private static void restoreCamera(
            Minecraft minecraft
    ) {
        if (previousCamera == null) {
            return;
        }

        // The saved camera is only put back if the view is still third-person back, so a view the
        // player picked while downed is kept; previousCamera is cleared either way.
        if (
                minecraft.options
                        .getCameraType() ==
                CameraType.THIRD_PERSON_BACK
        ) {
            minecraft.options.setCameraType(
                    previousCamera
            );
        }

        previousCamera = null;
    }

    private record PlayerState(
            boolean crawling,
            boolean downed
    ) {
    }
}
