/*
 * Carries a time-stop role and tick count from server to client and passes both to
 * ClientData.setTimeStop.
 */
package com.cyletor.network;

import com.cyletor.client.ClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Pacchetto server→client: stato del Time Stop (ruolo e tick). */
public class TimeStopPacket {

    public final int role;
    public final int ticks;

    public TimeStopPacket(int role, int ticks) {
        this.role = role;
        this.ticks = ticks;
    }

    public static void encode(TimeStopPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.role);
        buf.m_130130_(msg.ticks);
    }

    public static TimeStopPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first value read becomes role and the
        // second becomes ticks, matching encode.
        return new TimeStopPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(TimeStopPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ClientData.setTimeStop(msg.role, msg.ticks);
    }
}
