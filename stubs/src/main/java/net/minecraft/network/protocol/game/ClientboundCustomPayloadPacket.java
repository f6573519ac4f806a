// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A mod channel message: the channel's name and the encoded bytes. */
public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) { this.identifier = identifier; this.data = data; }

    public ResourceLocation m_132042_() { return identifier; } // getIdentifier
    public FriendlyByteBuf m_132045_() { return data; } // getData
}
