// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;

/** The client's side of the connection: takes the packets the server sends. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();
    private final Consumer<Packet<?>> handler;

    public ClientPacketListener(Consumer<Packet<?>> handler) { this.handler = handler; }

    public void handle(Packet<?> p) { handler.accept(p); }
    public void addPlayerInfo(PlayerInfo info) { players.put(info.m_105312_().getId(), info); }
    @Nullable public PlayerInfo m_104949_(UUID id) { return players.get(id); } // getPlayerInfo
}
