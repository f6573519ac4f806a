// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity's current state for the client's copy (in process, the server entity itself is handed over). */
public record ClientboundSetEntityDataPacket(Entity entity) implements Packet<ClientGamePacketListener> {
}
