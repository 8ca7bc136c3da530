package com.pellelor.ragdoll;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

// This file contains the main class of your mod and is where you should start writing your mod code.
@Mod(ToggleRagdollByGhad9820.MODID)
public class ToggleRagdollByGhad9820 {

    // Define mod id in a common place for everything to reference
    public static final String MODID = "toggleragdollbyghad9820";

    /**
     * Runs on both sides. It registers the payloads on the mod bus and one SurvivalServerHandler
     * instance on the game bus for the server events.
     */
    public ToggleRagdollByGhad9820(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(SurvivalNetworking::registerPayloads);
        NeoForge.EVENT_BUS.register(new SurvivalServerHandler());
    }
}
