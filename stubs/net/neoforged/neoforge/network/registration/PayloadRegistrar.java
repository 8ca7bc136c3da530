// Stand-in for NeoForge: registers payload types with their codec, version and server handler.
package net.neoforged.neoforge.network.registration;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> void playToServer(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler
    ) {
        // This stores the codec and version through playToClient, while NeoForge registers them
        // for the server-bound direction only.
        playToClient(type, codec);
        NetworkRegistry.SERVER_HANDLERS.put(type, handler);
    }

    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        NetworkRegistry.VERSIONS.put(type, version);
        NetworkRegistry.CODECS.put(type, codec);
    }
}
