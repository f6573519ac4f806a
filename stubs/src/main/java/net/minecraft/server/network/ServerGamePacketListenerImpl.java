// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.network;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's side of the connection: what the server sends goes to the receiver (the in-process client). */
public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_; // player
    private final Consumer<Packet<?>> receiver;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Packet<?>> receiver) {
        this.f_9743_ = player;
        this.receiver = receiver;
    }

    public void m_9829_(Packet<?> packet) { m_243119_(packet, null); } // send

    /** send: every packet to this player passes here. */
    public void m_243119_(Packet<?> packet, @Nullable PacketSendListener listener) {
        if (disconnected) return;
        receiver.accept(packet);
        if (listener != null) listener.m_243097_();
    }

    public void m_9774_(double x, double y, double z, float yaw, float pitch) { f_9743_.m_7678_(x, y, z, yaw, pitch); } // teleport
    public boolean isDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }
}
