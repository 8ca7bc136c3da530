// Stand-in for NeoForge: what a payload handler learns of where a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server; this client's own player on the client. */
    Player player();
}
