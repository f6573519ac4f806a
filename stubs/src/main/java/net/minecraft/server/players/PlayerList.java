// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in, their joining, leaving and respawning. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers
    @Nullable public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; } // getPlayer
    @Nullable public ServerPlayer m_11255_(String name) { for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p; return null; } // getPlayerByName
    public int m_11309_() { return players.size(); } // getPlayerCount
    public void m_240416_(Component msg, boolean overlay) { for (ServerPlayer p : new ArrayList<>(players)) p.m_5661_(msg, overlay); } // broadcastSystemMessage

    /** placeNewPlayer: the player joins its level and Forge hears of the login. */
    public void m_11261_(ServerPlayer p) {
        players.add(p);
        p.m_284548_().m_8834_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    public void remove(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.m_9230_();
        p.f_8906_.disconnect();
        players.remove(p);
        p.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        p.m_284548_().removePlayer(p);
    }

    /** respawn: a new player entity takes the dead one's place; Forge copies data through PlayerEvent.Clone. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepAll) {
        ServerLevel level = server.m_129783_();
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        old.m_284548_().removePlayer(old);
        ServerPlayer p = new ServerPlayer(server, level, old.m_36316_());
        p.f_8906_ = old.f_8906_;
        p.f_8906_.f_9743_ = p;
        p.m_20234_(old.m_19879_());
        p.f_8941_.m_143473_(old.f_8941_.m_9290_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, !keepAll));
        players.add(p);
        level.m_8834_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, keepAll));
        return p;
    }

    /** Dead players come back after their death animation, as with the immediate-respawn rule. */
    public void tick() {
        for (ServerPlayer p : new ArrayList<>(players)) if (p.m_21224_() && p.f_20919_ >= 20) m_11236_(p, false);
    }
}
