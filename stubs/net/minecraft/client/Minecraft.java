// Stand-in for the game's client: the player it plays, its level, its options and its open screen.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public ClientLevel level;
    /** The server this client is connected to. */
    public MinecraftServer singleplayerServer;
    public final Options options = new Options();
    public final Gui gui = new Gui();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public static final class Options {
        private CameraType cameraType = CameraType.FIRST_PERSON;

        public CameraType getCameraType() {
            return cameraType;
        }

        public void setCameraType(CameraType cameraType) {
            this.cameraType = cameraType;
        }
    }

    public static final class Gui {
        /** The open menu's name, or null when none is open. */
        public String screen;

        public String screen() {
            return screen;
        }
    }
}
