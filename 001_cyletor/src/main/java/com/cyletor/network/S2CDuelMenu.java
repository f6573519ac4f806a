/*
 * Tells a client to open or close the duel choice screen and carries the opponent's name.
 */
package com.cyletor.network;

import com.cyletor.client.DuelScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Serveur → client : ouvrir (ou fermer) l'écran de choix du duel, avec le nom de l'adversaire. */
public record S2CDuelMenu(boolean open, String opponent) {
    /**
     * The 64 given to m_130072_ and to m_130136_ must stay equal, so a name accepted on write is
     * also accepted on read.
     */
    public static void encode(S2CDuelMenu m, FriendlyByteBuf buf) { buf.writeBoolean(m.open); buf.m_130072_(m.opponent, 64); }
    public static S2CDuelMenu decode(FriendlyByteBuf buf) { return new S2CDuelMenu(buf.readBoolean(), buf.m_130136_(64)); }

    public static void handle(S2CDuelMenu m, Supplier<NetworkEvent.Context> ctx) {
        // Registered for the network thread, so the screen work is queued onto the main thread;
        // DistExecutor keeps DuelScreen from being touched off the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> DuelScreen.handle(m.open, m.opponent)));
        ctx.get().setPacketHandled(true);
    }
}
