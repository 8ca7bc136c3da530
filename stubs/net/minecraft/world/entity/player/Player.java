// Stand-in for the game: a player as both sides see it, with its pose, forced pose, crouching and
// position. Its UUID comes from its name, so the server's and the client's copies share it.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

public class Player {
    public final String name;
    public boolean crouching;
    public Vec3 position = Vec3.ZERO;
    private final UUID id;
    private Pose pose = Pose.STANDING;
    private Pose forcedPose;

    public Player(String name) {
        this.name = name;
        id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUUID() {
        return id;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public Pose getForcedPose() {
        return forcedPose;
    }

    public void setForcedPose(Pose forcedPose) {
        this.forcedPose = forcedPose;
    }

    /** The game's pose update in each tick: a forced pose wins, else crouching or standing. */
    public void updatePose() {
        pose = forcedPose != null ? forcedPose : crouching ? Pose.CROUCHING : Pose.STANDING;
    }

    /** The stand-in has no bounding box to resize. */
    public void refreshDimensions() {
    }

    public boolean isCrouching() {
        return crouching;
    }

    public double distanceToSqr(Player other) {
        return position.distanceToSqr(other.position);
    }
}
