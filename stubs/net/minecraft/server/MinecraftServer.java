// Stand-in for the game's server: one level, whose players make up the player list.
package net.minecraft.server;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class MinecraftServer {
    public final ServerLevel overworld = new ServerLevel(this);

    public PlayerList getPlayerList() {
        return new PlayerList();
    }

    public final class PlayerList {
        public ServerPlayer getPlayer(UUID id) {
            return overworld.players().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
        }
    }
}
