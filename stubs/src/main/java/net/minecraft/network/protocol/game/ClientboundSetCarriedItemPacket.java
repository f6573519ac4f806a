// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client which hotbar slot is selected. */
public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
}
