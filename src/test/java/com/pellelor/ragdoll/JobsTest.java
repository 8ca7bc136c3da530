/*
 * Tests a mod that toggles a forced SWIMMING crawl pose with the H key and leaves a player
 * "downed" on lethal damage, with a bleed-out countdown, revives by a crouching helper and
 * recovery by eating. Each test drives a host world through press, place, damage, crouch, eat,
 * track, logout, tick and leave calls. It then checks the server player's pose, health and food,
 * the chat text it received, the payloads logged in NetworkRegistry.SENT as strings, and the
 * client's mirrored poses and camera. The Minecraft singleton and the SENT log are shared by all
 * tests, so newWorld must run first and reset them.
 */
package com.pellelor.ragdoll;

import static net.minecraft.world.entity.Pose.CROUCHING;
import static net.minecraft.world.entity.Pose.STANDING;
import static net.minecraft.world.entity.Pose.SWIMMING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.pellelor.ragdoll.SurvivalNetworking.PlayerStatePayload;
import com.pellelor.ragdoll.SurvivalNetworking.ToggleCrawlPayload;
import host.Example;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Each test plays a new world of the example host; the mod itself is loaded once per JVM. */
class JobsTest {
    /**
     * Grows by one per test, so each world's player names, including the extra "third" players,
     * differ from those of every earlier test.
     */
    private static int worlds;
    /**
     * One client object for the whole JVM; the Example constructor resets its level, player and
     * camera for each world.
     */
    private final Minecraft minecraft = Minecraft.getInstance();
    private Example world;
    private ServerPlayer local;
    private ServerPlayer remote;

    @BeforeEach
    void newWorld() {
        worlds++;
        world = new Example("local" + worlds, "remote" + worlds);
        local = world.local;
        remote = world.remote;
        // Cleared after the world is built, so payloads from setup never count in a test's
        // assertions.
        NetworkRegistry.SENT.clear();
    }

    /**
     * Looks up the client's own copy of a server player by UUID, which is where mirrored poses
     * show.
     */
    private Player client(ServerPlayer player) {
        return minecraft.level.getPlayerByUUID(player.getUUID());
    }

    /**
     * 100 exceeds any health these tests start from (full health is 20, as 5 damage leaves 15), so
     * this always takes the lethal, downing path.
     */
    private void down(ServerPlayer player) {
        world.damage(player, 100);
    }

    /**
     * A missing en_us line renders as the key itself, which starts with "message.", so the check
     * fails on untranslated keys. Arguments fill the %s slots, e.g. ("bleedout", 29).
     */
    private static String text(String key, Object... args) {
        String text = Component.translatable("message." + ToggleRagdollByGhad9820.MODID + "." + key, args).getString();
        assertFalse(text.startsWith("message."), "no en_us line for " + key);
        return text;
    }

    /**
     * Compares rendered text, so the arguments must match as well as the key.
     */
    private static void assertRead(ServerPlayer player, String key, Object... args) {
        assertTrue(player.messages.contains(text(key, args)), player.messages + " lacks " + key);
    }

    /**
     * Matches a logged payload by its receiver prefix and a substring of its fields, so
     * multi-field states such as "crawling=false, downed=false" must be given in the logged order.
     */
    private static void assertSent(ServerPlayer receiver, String state) {
        assertTrue(NetworkRegistry.SENT.stream().anyMatch(sent ->
                sent.startsWith("player_state -> " + receiver.name + ":") && sent.contains(state)), NetworkRegistry.SENT.toString());
    }

    @Test
    void loadRegistersPayloadsWithVersionTwo() {
        assertEquals("2", NetworkRegistry.VERSIONS.get(ToggleCrawlPayload.TYPE));
        assertEquals("2", NetworkRegistry.VERSIONS.get(PlayerStatePayload.TYPE));
    }

    @Test
    void clientLoadRegistersCrawlKeyOnHAndStateHandler() {
        // The crawl key is the first mapping that the mod registered.
        KeyMapping key = Example.keys.mappings.get(0);
        assertEquals("key.toggleragdollbyghad9820.toggle_crawl", key.name);
        assertEquals(GLFW.GLFW_KEY_H, key.key);
        assertTrue(NetworkRegistry.CLIENT_HANDLERS.containsKey(PlayerStatePayload.TYPE));
    }

    @Test
    void crawlOnPosesSwimmingOnServerAndClients() {
        // remote now tracks local, so local's state also goes to remote.
        world.track(remote);
        world.press(local);
        // The tick runs the pose update that turns the forced pose into the actual pose.
        world.tick(1);
        assertEquals(SWIMMING, local.getForcedPose());
        assertEquals(SWIMMING, local.getPose());
        assertRead(local, "crawl_enabled");
        assertSent(local, "crawling=true");
        assertSent(remote, "crawling=true");
        assertEquals(SWIMMING, client(local).getPose());
    }

    @Test
    void crawlOffRestoresEarlierPose() {
        world.track(remote);
        // Crouching before the crawl gives the pose that switching off must restore, here without
        // a tick.
        local.crouching = true;
        world.press(local);
        world.tick(1);
        world.press(local);
        assertNull(local.getForcedPose());
        assertEquals(CROUCHING, local.getPose());
        assertRead(local, "crawl_disabled");
        assertSent(remote, "crawling=false, downed=false");
        assertNull(client(local).getForcedPose());
    }

    @Test
    void crawlRefusedOffTheGroundAndWhileDowned() {
        // Only "air" clears onGround; water and lava keep onGround true but set inWater or inLava,
        // so each case checks a different refusal condition.
        for (String where : List.of("air", "water", "lava")) {
            world.place(local, where);
            world.press(local);
            assertNull(local.getForcedPose(), where);
        }
        // One refusal message per attempt and no enable message.
        assertEquals(3, local.messages.size());
        assertRead(local, "crawl_ground_only");
        world.place(local, "ground");
        down(local);
        NetworkRegistry.SENT.clear();
        // While downed, the refused press still leaves exactly one payload in the log.
        world.press(local);
        assertRead(local, "downed_cannot_crawl");
        assertEquals(1, NetworkRegistry.SENT.size());
    }

    @Test
    void crawlHeldEachTick() {
        world.press(local);
        // Clearing the forced pose by hand shows the crawl is reapplied on every tick, not only
        // when the key is pressed.
        local.setForcedPose(null);
        world.tick(1);
        assertEquals(SWIMMING, local.getForcedPose());
        assertEquals(SWIMMING, local.getPose());
    }

    @Test
    void lethalDamageDowns() {
        world.track(remote);
        // 30 damage on 20 health is lethal, so the player is left at 1 health instead, and the
        // food level drops to 19. The downed payload starts the countdown at 600 ticks.
        world.damage(local, 30);
        assertEquals(1.0F, local.getHealth());
        assertEquals(19, local.getFoodData().getFoodLevel());
        assertEquals(SWIMMING, local.getForcedPose());
        assertRead(local, "downed");
        assertSent(remote, "downed=true, remainingTicks=600");
        assertEquals(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
    }

    @Test
    void downedPlayerIsHeldAndCountsDown() {
        down(local);
        local.messages.clear();
        NetworkRegistry.SENT.clear();
        local.jumping = true;
        local.sprinting = true;
        local.deltaMovement = new Vec3(1, 0, 0);
        // One tick is enough for the downed hold to clear jump, sprint and movement.
        world.tick(1);
        assertFalse(local.jumping);
        assertFalse(local.sprinting);
        assertEquals(Vec3.ZERO, local.deltaMovement);
        // More damage on a downed player leaves health at 1.
        world.damage(local, 5);
        assertEquals(1.0F, local.getHealth());
        // With the tick at 160, this makes 19 ticks and no message. The 20th tick brings the first
        // bleed-out notice: 600 - 20 = 580 remaining ticks, shown as 580 / 20 = 29.
        world.tick(18);
        assertTrue(local.messages.isEmpty());
        world.tick(1);
        assertEquals(1, local.messages.size());
        assertRead(local, "bleedout", 29);
        assertSent(local, "remainingTicks=580");
    }

    @Test
    void bleedingOutKillsAndClears() {
        down(local);
        // 600 ticks run the countdown out: the player dies, and both the pose and the camera are
        // released.
        world.tick(600);
        assertEquals(0.0F, local.getHealth());
        assertNull(local.getForcedPose());
        assertEquals(STANDING, local.getPose());
        assertSent(local, "downed=false");
        assertEquals(STANDING, client(local).getPose());
        assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
    }

    @Test
    void crouchingHelperRevives() {
        down(local);
        // remote crouches one block from local along x; 40 ticks complete the revive.
        world.crouch(remote, true, 1);
        world.tick(40);
        // The helper reads exactly these three lines in this order; the revived player gets 6
        // health.
        assertEquals(List.of(text("revive_progress", 1), text("revive_complete"), text("revived_someone")), remote.messages);
        assertRead(local, "revived");
        assertEquals(6.0F, local.getHealth());
        assertNull(local.getForcedPose());
        assertSent(local, "downed=false");
    }

    @Test
    void eatingFoodRecoversAndCreditsTheHelper() {
        down(local);
        world.crouch(remote, true, 1);
        world.tick(1);
        // An item without a food component changes nothing.
        world.eat(local, "stick");
        assertEquals(SWIMMING, local.getForcedPose());
        // Nutrition 20 gives 8 health. The helper who was crouching nearby is credited.
        world.eat(local, "20");
        assertEquals(8.0F, local.getHealth());
        assertNull(local.getForcedPose());
        assertRead(local, "self_recovered");
        assertRead(remote, "revived_someone");
        assertSent(local, "downed=false");
        // Turns the crawl on, so the next downing happens while crawling.
        world.press(local);
        down(local);
        NetworkRegistry.SENT.clear();
        world.eat(local, "4");
        // The crawl flag survives downing and recovery, so the next press turns it off.
        assertSent(local, "crawling=true, downed=false");
        world.press(local);
        assertRead(local, "crawl_disabled");
        assertNull(local.getForcedPose());
    }

    @Test
    void lateTrackerAloneLearnsTheState() {
        world.press(local);
        NetworkRegistry.SENT.clear();
        world.track(remote);
        // Only the new tracker is sent the state, and exactly once.
        assertEquals(1, NetworkRegistry.SENT.size());
        assertSent(remote, "crawling=true");
    }

    @Test
    void deathClears() {
        world.press(local);
        world.tick(1);
        // The death event is posted directly, without damage. It sends the cleared state, and the
        // next press enables the crawl rather than disabling it.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(local));
        assertSent(local, "crawling=false, downed=false");
        world.tick(1);
        assertNull(client(local).getForcedPose());
        local.messages.clear();
        world.press(local);
        assertRead(local, "crawl_enabled");
    }

    @Test
    void logoutClears() {
        world.track(remote);
        world.press(local);
        world.logout(local);
        assertNull(local.getForcedPose());
        assertEquals(STANDING, local.getPose());
        // Trackers of the player are told it no longer crawls. Tracking it again after logout
        // sends nothing.
        assertSent(remote, "crawling=false, downed=false");
        NetworkRegistry.SENT.clear();
        world.track(remote);
        assertTrue(NetworkRegistry.SENT.isEmpty());
    }

    @Test
    void mirrorPosesWithMenuOpenButSendsNoKeysAndDropsAllWithoutWorld() {
        // Gives local's client a fresh entity for remote, which the mirror must pose.
        world.track(local);
        world.menu(true);
        world.press(remote);
        // With the menu open, local's key press never reaches the server, as the null forced pose
        // below shows.
        world.press(local);
        world.tick(1);
        assertEquals(SWIMMING, client(remote).getPose());
        // A second fresh entity is posed again after one tick.
        world.track(local);
        world.tick(1);
        assertEquals(SWIMMING, client(remote).getPose());
        assertNull(local.getForcedPose());
        down(local);
        // Downing switches the camera even with a menu open; leaving the world restores first
        // person.
        assertEquals(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
        world.leave();
        assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
    }

    @Test
    void statePayloadRoundTripsThroughItsCodec() {
        PlayerStatePayload payload = new PlayerStatePayload(UUID.randomUUID(), true, false, 600);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        PlayerStatePayload.STREAM_CODEC.encode(buffer, payload);
        // 16 bytes for the UUID's two longs, 1 for each boolean, and 2 for 600 as a VarInt: the
        // first byte is 600 & 0x7F = 88 with the high bit set, and the second is 600 >>> 7 = 4.
        assertEquals(16 + 1 + 1 + 2, buffer.readableBytes());
        assertEquals(payload, PlayerStatePayload.STREAM_CODEC.decode(buffer));
        ToggleCrawlPayload.STREAM_CODEC.encode(buffer, new ToggleCrawlPayload());
        // The decode consumed every byte, and the crawl toggle payload writes none.
        assertEquals(0, buffer.readableBytes());
    }

    /** A second SurvivalServerHandler on the game bus would cut the damage to 0 instead of 4. */
    @Test
    void downingCutsOnlyLethalDamage() {
        world.damage(local, 5);
        // 5 of 20 is not lethal, so the damage passes in full and no pose is forced.
        assertEquals(15.0F, local.getHealth());
        assertNull(local.getForcedPose());
        world.damage(local, 15);
        // Exactly lethal damage is cut to leave 1 health.
        assertEquals(1.0F, local.getHealth());
        remote.setHealth(5);
        world.damage(remote, 20);
        assertEquals(1.0F, remote.getHealth());
        ServerPlayer third = new ServerPlayer("third" + worlds, world.server.overworld);
        third.setHealth(0.5F);
        world.damage(third, 5);
        // A player already under 1 health keeps it instead of being raised to 1, but is still
        // downed.
        assertEquals(0.5F, third.getHealth());
        assertEquals(SWIMMING, third.getForcedPose());
    }

    @Test
    void eatingClampsNutritionToFourUpToEight() {
        down(local);
        world.eat(local, "2");
        // Nutrition 2 gives 4 health and 6 gives 6; with 20 giving 8 earlier, healing is the
        // nutrition clamped to 4..8.
        assertEquals(4.0F, local.getHealth());
        down(local);
        world.eat(local, "6");
        assertEquals(6.0F, local.getHealth());
    }

    @Test
    void closestCrouchingHelperStrictlyInRangeThatIsNotDownedRevives() {
        ServerPlayer third = new ServerPlayer("third" + worlds, world.server.overworld);
        down(local);
        down(third);
        third.crouching = true;
        world.crouch(remote, true, 0);
        remote.position = new Vec3(1, 1, 1);
        // Neither remote, moved to (1, 1, 1), nor third, crouching but downed, revives local in 40
        // ticks.
        world.tick(40);
        assertEquals(1.0F, local.getHealth());
        world.eat(third, "6");
        third.position = new Vec3(1, 0, 0);
        // After third recovers, both helpers crouch; remote is placed nearer and is the only one
        // to complete the revive.
        remote.position = new Vec3(0.5, 0, 0);
        world.tick(40);
        assertRead(remote, "revive_complete");
        assertFalse(third.messages.contains(text("revive_complete")));
    }

    @Test
    void reviveProgressResetsWithoutHelperAndRestartsWithAnother() {
        ServerPlayer third = new ServerPlayer("third" + worlds, world.server.overworld);
        down(local);
        remote.crouching = true;
        world.tick(39);
        // One tick without a crouching helper resets progress, so the next 39 ticks fall short.
        remote.crouching = false;
        world.tick(1);
        remote.crouching = true;
        world.tick(39);
        // remote moves away and third takes over. Third's progress starts from zero, so the revive
        // lands on its 40th tick, not earlier.
        remote.position = new Vec3(1, 0, 0);
        third.crouching = true;
        world.tick(39);
        assertEquals(1.0F, local.getHealth());
        world.tick(1);
        assertEquals(6.0F, local.getHealth());
        assertRead(third, "revive_complete");
    }

    @Test
    void reviveOnTheLastTickWinsOverBleedingOut() {
        down(local);
        world.tick(560);
        remote.crouching = true;
        // 560 + 40 = 600 ticks, so the revive completes on the tick the countdown would end, and
        // it wins.
        world.tick(40);
        assertEquals(6.0F, local.getHealth());
    }

    @Test
    void cameraSwitchedOnlyFromFirstPersonAndRestoredOnlyFromThirdPersonBack() {
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        down(local);
        // Downing switches the camera only from first person.
        assertEquals(CameraType.THIRD_PERSON_FRONT, minecraft.options.getCameraType());
        world.eat(local, "6");
        assertEquals(CameraType.THIRD_PERSON_FRONT, minecraft.options.getCameraType());
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        down(local);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        world.eat(local, "6");
        // Recovery restores first person only when the camera is still third-person back.
        assertEquals(CameraType.THIRD_PERSON_FRONT, minecraft.options.getCameraType());
    }

    @Test
    void mirrorReleasesOnlyPosesItSet() {
        world.track(local);
        // A forced pose the mod did not set must survive its crawl turning on and then off.
        client(remote).setForcedPose(CROUCHING);
        world.press(remote);
        world.press(remote);
        world.tick(1);
        assertEquals(CROUCHING, client(remote).getForcedPose());
    }
}
