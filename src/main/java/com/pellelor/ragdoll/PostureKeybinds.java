/*
 * Client-only entry point that binds a crawl-toggle key, defaulting to H, and wires the client
 * side of the state sync. Incoming player-state packets go straight into SurvivalClientState. Each
 * client tick either wipes that state when no world is loaded or re-applies the stored poses, then
 * turns every queued key press into one toggle request to the server. Poses are applied even while
 * a screen is open, but key presses are not read then.
 */
package com.pellelor.ragdoll;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

@Mod(value = ToggleRagdollByGhad9820.MODID, dist = Dist.CLIENT)
public final class PostureKeybinds {
    private static final KeyMapping TOGGLE_CRAWL = new KeyMapping(
            "key.toggleragdollbyghad9820.toggle_crawl",
            GLFW.GLFW_KEY_H,
            KeyMapping.Category.MISC
    );

    public PostureKeybinds(IEventBus modBus) {
        modBus.addListener(PostureKeybinds::registerKeyMappings);
        modBus.addListener(PostureKeybinds::registerClientPayloadHandlers);
        // Registers the instance so the tick handler receives game-bus events; the two
        // registration listeners sit on the mod bus instead.
        NeoForge.EVENT_BUS.register(this);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_CRAWL);
    }

    private static void registerClientPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        event.register(SurvivalNetworking.PlayerStatePayload.TYPE, (payload, context) ->
                SurvivalClientState.setPlayerState(payload.playerId(), payload.crawling(), payload.downed())
        );
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Clearing here drops remembered poses and restores the camera after leaving a world, so
        // nothing stale carries into the next one.
        if (minecraft.player == null || minecraft.level == null) {
            SurvivalClientState.clear();
            return;
        }

        SurvivalClientState.applyPoses(minecraft);

        if (minecraft.gui.screen() != null) {
            return;
        }

        // consumeClick yields one press per loop pass, so two presses in one tick send two
        // requests, which turn crawling on and off again on the server.
        while (TOGGLE_CRAWL.consumeClick()) {
            ClientPacketDistributor.sendToServer(new SurvivalNetworking.ToggleCrawlPayload());
        }
    }
}
