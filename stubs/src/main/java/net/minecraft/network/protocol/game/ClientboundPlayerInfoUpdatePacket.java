// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** Adds players to the client's tab list. */
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    public final List<GameProfile> profiles = new ArrayList<>();

    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) { // createPlayerInitializing
        ClientboundPlayerInfoUpdatePacket p = new ClientboundPlayerInfoUpdatePacket();
        for (ServerPlayer s : players) p.profiles.add(s.m_36316_());
        return p;
    }
}
