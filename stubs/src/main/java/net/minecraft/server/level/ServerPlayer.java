// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server: connection, game mode, permission level. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final MinecraftServer f_8924_; // server
    public final ServerPlayerGameMode f_8941_; // gameMode
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        // Packets sent through this connection are discarded until another connection replaces it;
        // in the game they reach the client.
        this.f_8906_ = new ServerGamePacketListenerImpl(this, p -> {});
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    @Override public MinecraftServer m_20194_() { return f_8924_; } // getServer
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; } // isCreative
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; } // isSpectator
    public boolean m_143403_(GameType t) { // setGameMode
        if (!f_8941_.m_143473_(t)) return false;
        m_6885_();
        return true;
    }
    /**
     * Empty in this stub; the game sends the player's abilities to its client here.
     */
    public void m_6885_() {} // onUpdateAbilities
    public boolean m_9232_() { return disconnected; } // hasDisconnected
    public void m_9230_() { disconnected = true; } // disconnect
    public boolean m_20310_(int level) { return f_8924_.getProfilePermissions(m_36316_()) >= level; } // hasPermissions
    @Override protected int m_8088_() { return f_8924_.getProfilePermissions(m_36316_()); } // getPermissionLevel

    @Override public void m_213846_(Component msg) { f_8906_.m_9829_(new ClientboundSystemChatPacket(msg, false)); } // sendSystemMessage
    @Override public void m_5661_(Component msg, boolean actionBar) { f_8906_.m_9829_(new ClientboundSystemChatPacket(msg, actionBar)); } // displayClientMessage

    @Override
    public void m_6021_(double x, double y, double z) { // teleportTo
        f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_());
    }

    /** teleportTo another level (or the same one). */
    public void m_8999_(ServerLevel dest, double x, double y, double z, float yaw, float pitch) {
        if (dest == m_9236_()) { f_8906_.m_9774_(x, y, z, yaw, pitch); return; }
        ServerLevel from = m_284548_();
        m_8127_();
        from.removePlayer(this);
        m_284535_(dest);
        m_7678_(x, y, z, yaw, pitch);
        dest.m_8834_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), dest.m_46472_()));
    }
    @Override public Entity m_5489_(ServerLevel dest) { m_8999_(dest, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_()); return this; } // changeDimension

    @Override
    public void m_6667_(DamageSource source) { // die
        super.m_6667_(source);
        if (f_20890_) f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    @Override protected void m_6153_() { f_20919_++; } // tickDeath: players wait for respawn

    public BlockPos respawnPosition() { return m_284548_().m_220360_(); }
}
