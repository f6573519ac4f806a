/*
 * Declares the mod's single network channel and registers every packet type on it with its
 * encoder, decoder and handler. Packet ids come from a counter in registration order, so both
 * sides must register the same types in the same order for the ids to match. A peer is accepted
 * only if it reports the same version string.
 */
package com.cyletor.network;

import com.cyletor.CyleTor;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class JojoNetwork {

    /**
     * Peers whose string differs fail the equals checks below and are refused by the channel.
     */
    private static final String VERSION = "1";

    /**
     * The supplier gives this side's version, and the two predicates accept the other side's
     * version only if it equals the same string.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CyleTor.id("main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals);

    private JojoNetwork() {}

    public static void register() {
        // Ids are assigned 0, 1, 2… in call order: C2SStandKey gets 0 and C2SDuelPick gets 6, and
        // inserting a packet in the middle shifts every later id.
        int id = 0;
        // consumerMainThread runs the handler on the main thread, which is why these handlers call
        // their targets directly without enqueueWork.
        CHANNEL.messageBuilder(C2SStandKey.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SStandKey::encode).decoder(C2SStandKey::decode)
                .consumerMainThread(C2SStandKey::handle).add();

        CHANNEL.messageBuilder(S2CStandSync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStandSync::encode).decoder(S2CStandSync::decode)
                .consumerMainThread(S2CStandSync::handle).add();

        CHANNEL.messageBuilder(S2CTimeStopSync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CTimeStopSync::encode).decoder(S2CTimeStopSync::decode)
                .consumerMainThread(S2CTimeStopSync::handle).add();

        CHANNEL.messageBuilder(S2CAccelSync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CAccelSync::encode).decoder(S2CAccelSync::decode)
                .consumerMainThread(S2CAccelSync::handle).add();

        CHANNEL.messageBuilder(S2CFx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CFx::encode).decoder(S2CFx::decode)
                .consumerMainThread(S2CFx::handle).add();

        // Duel : reçus sur le thread réseau, handle remet le travail au thread principal.
        CHANNEL.messageBuilder(S2CDuelMenu.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CDuelMenu::encode).decoder(S2CDuelMenu::decode)
                .consumerNetworkThread(S2CDuelMenu::handle).add();
        CHANNEL.messageBuilder(C2SDuelPick.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SDuelPick::encode).decoder(C2SDuelPick::decode)
                .consumerNetworkThread(C2SDuelPick::handle).add();
    }
}
