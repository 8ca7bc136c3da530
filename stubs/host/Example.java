// The host's part, in place of the game and NeoForge's loader: loads the mod as the loader does,
// sets up a server level with two players and a client that plays the first, and turns lines of
// standard input into host actions, printing what changed after each.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.pellelor.ragdoll.PostureKeybinds;
import com.pellelor.ragdoll.SurvivalNetworking.ToggleCrawlPayload;
import com.pellelor.ragdoll.ToggleRagdollByGhad9820;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.lwjgl.glfw.GLFW;

public final class Example {
    private static final String USAGE = "Actions, one a line: PLAYER press|ground|air|water|lava|track|logout,"
            + " PLAYER damage N, PLAYER crouch D|stand D (D: distance to the other player),"
            + " PLAYER eat N|ITEM (N: the food's nutrition; any other word is no food), tick N, menu, close, leave."
            + " PLAYER is local (the player this client plays) or remote. track: start tracking the other player.";
    /** The key mappings that the mod registered; the mod is loaded once per JVM. */
    public static RegisterKeyMappingsEvent keys;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer local;
    public final ServerPlayer remote;
    private final Minecraft minecraft = Minecraft.getInstance();

    static {
        // The event bus logs through log4j's API; with no log4j core here, its simple logger is meant.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** A new world, with local played by this client; any earlier world is left first. */
    public Example(String localName, String remoteName) {
        if (keys == null) {
            load();
        }
        leave();
        local = new ServerPlayer(localName, server.overworld);
        remote = new ServerPlayer(remoteName, server.overworld);
        minecraft.level = new ClientLevel();
        minecraft.level.players().addAll(List.of(new Player(localName), new Player(remoteName)));
        minecraft.player = minecraft.level.players().get(0);
        minecraft.singleplayerServer = server;
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
    }

    private static void load() {
        IEventBus modBus = BusBuilder.builder().build();
        new ToggleRagdollByGhad9820(modBus, new ModContainer());
        new PostureKeybinds(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        keys = modBus.post(new RegisterKeyMappingsEvent());
        Component.loadLanguage(ToggleRagdollByGhad9820.MODID);
    }

    /** local presses through the key mapping and the client tick; remote's client sends the payload. */
    public void press(ServerPlayer player) {
        if (player == local) {
            keys.mappings.forEach(mapping -> mapping.press(GLFW.GLFW_KEY_H));
            clientTick();
        } else {
            NetworkRegistry.toServer(player, new ToggleCrawlPayload());
        }
    }

    /** ground, air, water or lava. */
    public void place(ServerPlayer player, String where) {
        player.onGround = !where.equals("air");
        player.inWater = where.equals("water");
        player.inLava = where.equals("lava");
    }

    public void damage(ServerPlayer player, float amount) {
        player.hurtServer(player.level(), new DamageSource("generic"), amount);
    }

    public void crouch(ServerPlayer player, boolean crouching, double distance) {
        player.crouching = crouching;
        Vec3 other = other(player).position;
        player.position = new Vec3(other.x() + distance, other.y(), other.z());
    }

    /** A whole number is the nutrition of a food; any other word names an item that is no food. */
    public void eat(ServerPlayer player, String item) {
        Map<DataComponents.Type<?>, Object> components = item.matches("\\d+")
                ? Map.of(DataComponents.FOOD, new FoodProperties(Integer.parseInt(item))) : Map.of();
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(item, components)));
    }

    public void menu(boolean open) {
        minecraft.gui.screen = open ? "menu" : null;
    }

    /** local's client gets the other player as a new entity, as the game sends one when tracking starts. */
    public void track(ServerPlayer tracker) {
        if (tracker == local && minecraft.level != null) {
            minecraft.level.players().replaceAll(player -> player.name.equals(remote.name) ? new Player(remote.name) : player);
        }
        other(tracker).trackers.add(tracker);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(tracker, other(tracker)));
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.overworld.players().remove(player);
        other(player).trackers.remove(player);
    }

    /** Server Pre and Post for each player, then the client tick, for each tick. */
    public void tick(int ticks) {
        // In the game each server tick runs every player's own tick between PlayerTickEvent.Pre
        // and Post; this host runs only the pose update there, so nothing else of a player's tick
        // happens.
        for (int i = 0; i < ticks; i++) {
            for (ServerPlayer player : List.copyOf(server.overworld.players())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.updatePose();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            if (minecraft.level != null) {
                minecraft.level.players().forEach(Player::updatePose);
            }
            clientTick();
        }
    }

    public void leave() {
        minecraft.level = null;
        minecraft.player = null;
        clientTick();
    }

    private static void clientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private ServerPlayer other(ServerPlayer player) {
        return player == local ? remote : local;
    }

    public static void main(String[] args) throws IOException {
        Example world = new Example("local", "remote");
        Map<String, String> shown = new HashMap<>();
        System.out.println(USAGE);
        world.report(shown);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                world.act(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("? " + line + "\n" + USAGE);
            }
            if (world.local.messages.isEmpty() && world.remote.messages.isEmpty() && NetworkRegistry.SENT.isEmpty()) {
                System.out.println("(no message, no payload)");
            }
            world.report(shown);
        }
    }

    private void act(String[] words) {
        switch (words[0]) {
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "menu", "close" -> menu(words[0].equals("menu"));
            case "leave" -> leave();
            default -> {
                ServerPlayer player = Objects.requireNonNull(Map.of(local.name, local, remote.name, remote).get(words[0]));
                switch (words[1]) {
                    case "press" -> press(player);
                    case "ground", "air", "water", "lava" -> place(player, words[1]);
                    case "damage" -> damage(player, Float.parseFloat(words[2]));
                    case "crouch", "stand" -> crouch(player, words[1].equals("crouch"), Double.parseDouble(words[2]));
                    case "eat" -> eat(player, words[2]);
                    case "track" -> track(player);
                    case "logout" -> logout(player);
                    default -> throw new IllegalArgumentException(words[1]);
                }
            }
        }
    }

    /** Prints each message read and each payload sent since the last call, and each state that changed. */
    private void report(Map<String, String> shown) {
        Map<String, String> now = new LinkedHashMap<>();
        for (ServerPlayer player : List.of(local, remote)) {
            player.messages.forEach(message -> System.out.println(player.name + " reads: " + message));
            player.messages.clear();
            now.put(player.name, String.format("health %s, pose %s, forced pose %s, food %d", player.getHealth(),
                    player.getPose(), player.getForcedPose(), player.getFoodData().getFoodLevel()));
        }
        NetworkRegistry.SENT.forEach(sent -> System.out.println("sent " + sent));
        NetworkRegistry.SENT.clear();
        now.put("client", (minecraft.level == null ? "no world" : minecraft.level.players().stream()
                .map(player -> player.name + " " + player.getPose()).collect(Collectors.joining(", ")))
                + "; camera " + minecraft.options.getCameraType());
        now.forEach((name, state) -> {
            if (!state.equals(shown.put(name, state))) {
                System.out.println(name + ": " + state);
            }
        });
    }
}
