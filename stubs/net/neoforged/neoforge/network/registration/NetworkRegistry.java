// Stand-in for NeoForge's network: an in-process wire. Each payload is encoded with the codec
// registered for its type, decoded, and handed to the receiving side's handler.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NetworkRegistry {
    public static final Map<CustomPacketPayload.Type<?>, String> VERSIONS = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, StreamCodec> CODECS = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, BiConsumer> SERVER_HANDLERS = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, BiConsumer> CLIENT_HANDLERS = new HashMap<>();
    /** Each payload that crossed the wire, with its receiver, for the host to show. */
    public static final List<String> SENT = new ArrayList<>();

    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(payload, SERVER_HANDLERS, () -> sender, "server from " + sender.name);
    }

    /** Only the player this client plays has a client here; to others the payload ends on the wire. */
    public static void toClient(ServerPlayer receiver, CustomPacketPayload payload) {
        Player own = Minecraft.getInstance().player;
        boolean played = own != null && own.getUUID().equals(receiver.getUUID());
        deliver(payload, played ? CLIENT_HANDLERS : Map.of(), () -> own, receiver.name);
    }

    private static void deliver(CustomPacketPayload payload, Map<CustomPacketPayload.Type<?>, BiConsumer> handlers, IPayloadContext context, String receiver) {
        StreamCodec codec = CODECS.get(payload.type());
        if (codec == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        Object decoded = codec.decode(buffer);
        SENT.add(payload.type().id().path() + " -> " + receiver + ": " + decoded);
        BiConsumer handler = handlers.get(payload.type());
        if (handler != null) {
            handler.accept(decoded, context);
        }
    }
}
