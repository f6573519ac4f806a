/*
 * Carries one player's control input from client to server: two float axes and two flags. encode
 * and decode must keep the same order (forward, strafe, jump, attack), because the buffer holds
 * bare values with no field names. handle passes the values to AbilityManager.setInput.
 */
package com.cyletor.network;

import com.cyletor.stand.AbilityManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client→server: the movement keys and attack click of a player driving a controlled entity.
 * The server clamps the axes and ignores senders without a control session ({@link AbilityManager#setInput}).
 */
public class ControlInputPacket {

    public final float forward;
    public final float strafe;
    public final boolean jump;
    public final boolean attack;

    public ControlInputPacket(float forward, float strafe, boolean jump, boolean attack) {
        this.forward = forward;
        this.strafe = strafe;
        this.jump = jump;
        this.attack = attack;
    }

    /**
     * Each message is 10 bytes: two 4-byte floats followed by two 1-byte booleans.
     */
    public static void encode(ControlInputPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.forward);
        buf.writeFloat(msg.strafe);
        buf.writeBoolean(msg.jump);
        buf.writeBoolean(msg.attack);
    }

    public static ControlInputPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the write order.
        return new ControlInputPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(ControlInputPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // With no sender the input is skipped, yet the packet is still marked handled.
        if (player != null) {
            AbilityManager.setInput(player, msg.forward, msg.strafe, msg.jump, msg.attack);
        }
        ctx.get().setPacketHandled(true);
    }
}
