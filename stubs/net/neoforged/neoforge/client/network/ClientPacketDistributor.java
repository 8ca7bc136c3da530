// Stand-in for NeoForge: sends a payload from this client to its server, as its player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        NetworkRegistry.toServer(minecraft.singleplayerServer.getPlayerList().getPlayer(minecraft.player.getUUID()), payload);
    }
}
