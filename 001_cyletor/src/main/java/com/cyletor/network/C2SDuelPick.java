/*
 * Carries a player's duel stand choice from client to server, where it is passed to
 * DuelManager.pick on the main thread.
 */
package com.cyletor.network;

import com.cyletor.duel.DuelManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → serveur : choix du stand pour le duel (encodé stand+1). */
public record C2SDuelPick(int stand) {
    /**
     * Adding 1 before writing and subtracting 1 after reading means -1 travels as 0 and comes back
     * as -1; decode must keep mirroring encode.
     */
    public static void encode(C2SDuelPick m, FriendlyByteBuf buf) { buf.m_130130_(m.stand + 1); }
    public static C2SDuelPick decode(FriendlyByteBuf buf) { return new C2SDuelPick(buf.m_130242_() - 1); }

    public static void handle(C2SDuelPick m, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        // Registered as a network-thread consumer, so the pick is queued onto the main thread; the
        // sender is captured first, and a null sender makes the queued work do nothing.
        ctx.get().enqueueWork(() -> { if (p != null) DuelManager.pick(p, m.stand); });
        ctx.get().setPacketHandled(true);
    }
}
