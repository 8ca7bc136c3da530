// Stand-in for NeoForge: sends a payload from the server to players.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.toClient(player, payload);
    }

    /**
     * Trackers come from the stub's own trackers set, not from the game's entity tracking.
     */
    public static void sendToPlayersTrackingEntityAndSelf(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.toClient(player, payload);
        player.trackers.forEach(tracker -> NetworkRegistry.toClient(tracker, payload));
    }
}
