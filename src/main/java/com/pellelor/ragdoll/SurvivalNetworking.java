/*
 * Declares the two custom packets and their wire formats: an empty client-to-server request to
 * toggle crawling, and a server-to-client snapshot of one player's crawl and downed flags plus
 * bleed-out ticks. registerPayloads binds the request to SurvivalServerHandler.handleToggleCrawl,
 * while the snapshot's client handler is attached through the client registration event. syncState
 * fans a snapshot out to the player and everyone tracking them.
 */
package com.pellelor.ragdoll;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SurvivalNetworking {
    private SurvivalNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToServer(
                ToggleCrawlPayload.TYPE,
                ToggleCrawlPayload.STREAM_CODEC,
                SurvivalServerHandler::handleToggleCrawl
        );
        // No handler is given here; the client registers one through
        // RegisterClientPayloadHandlersEvent.
        registrar.playToClient(
                PlayerStatePayload.TYPE,
                PlayerStatePayload.STREAM_CODEC
        );
    }

    public static void syncState(ServerPlayer player, PlayerStatePayload payload) {
        // Includes the player itself, so the local client also learns its own state, which drives
        // the downed camera switch.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
    }

    public record ToggleCrawlPayload() implements CustomPacketPayload {
        public static final Type<ToggleCrawlPayload> TYPE = new Type<>(
                Identifier.parse("toggleragdollbyghad9820:toggle_crawl")
        );
        /**
         * The request carries no data, so the unit codec writes nothing and decodes to a fresh
         * empty instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleCrawlPayload> STREAM_CODEC =
                StreamCodec.unit(new ToggleCrawlPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record PlayerStatePayload(
            UUID playerId,
            boolean crawling,
            boolean downed,
            int remainingTicks
    ) implements CustomPacketPayload {
        public static final Type<PlayerStatePayload> TYPE = new Type<>(
                Identifier.parse("toggleragdollbyghad9820:player_state")
        );
        /**
         * Field order on the wire is UUID, crawling, downed, remainingTicks; the decoder reads in
         * that order because Java evaluates constructor arguments left to right, so encoder and
         * decoder must change together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerStatePayload> STREAM_CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    UUIDUtil.STREAM_CODEC.encode(buffer, payload.playerId);
                    ByteBufCodecs.BOOL.encode(buffer, payload.crawling);
                    ByteBufCodecs.BOOL.encode(buffer, payload.downed);
                    ByteBufCodecs.VAR_INT.encode(buffer, payload.remainingTicks);
                },
                buffer -> new PlayerStatePayload(
                        UUIDUtil.STREAM_CODEC.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer)
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
