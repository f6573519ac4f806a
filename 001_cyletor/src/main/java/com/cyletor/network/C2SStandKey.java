/*
 * Sends a stand key press or release to the server, where the slot is range-checked before
 * StandServer.onKey is called.
 */
package com.cyletor.network;

import com.cyletor.stand.StandServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → serveur : touche de stand (pressée/relâchée). */
public record C2SStandKey(int slot, boolean pressed) {

    public static void encode(C2SStandKey m, FriendlyByteBuf buf) {
        // writeByte keeps the low 8 bits and readByte sign-extends them, so slots from -128 to 127
        // round-trip, including -1.
        buf.writeByte(m.slot);
        buf.writeBoolean(m.pressed);
    }

    public static C2SStandKey decode(FriendlyByteBuf buf) {
        return new C2SStandKey(buf.readByte(), buf.readBoolean());
    }

    public static void handle(C2SStandKey m, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        // Only slots -1 through 6 reach StandServer; other values, and packets with no sender, are
        // dropped but still marked handled.
        if (p != null && m.slot >= -1 && m.slot < 7) StandServer.onKey(p, m.slot, m.pressed);
        ctx.get().setPacketHandled(true);
    }
}
