// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells a client an entity came into view. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public final Entity entity;

    public ClientboundAddEntityPacket(Entity entity) { this.entity = entity; }
}
