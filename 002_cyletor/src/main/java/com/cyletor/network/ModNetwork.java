/*
 * Creates the mod's single SimpleChannel and registers its five packet types, each with a
 * direction, an encoder, a decoder and a handler run on the main thread. register must run before
 * any packet is sent. Client and server must register in the same order, because ids are assigned
 * by position.
 */
package com.cyletor.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Registrazione del canale di rete del mod. */
public final class ModNetwork {

    private static final String VERSION = "1";

    /**
     * Client and server accept each other only when the other side reports exactly the same
     * version string.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cyletor", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals);

    private ModNetwork() {
    }

    public static void register() {
        // Ids come from this counter, 0 to 4 in call order; inserting a packet in the middle
        // shifts every later id.
        int id = 0;
        CHANNEL.messageBuilder(AbilityPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AbilityPacket::encode)
                .decoder(AbilityPacket::decode)
                .consumerMainThread(AbilityPacket::handle)
                .add();
        CHANNEL.messageBuilder(SyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPacket::encode)
                .decoder(SyncPacket::decode)
                .consumerMainThread(SyncPacket::handle)
                .add();
        CHANNEL.messageBuilder(TimeStopPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TimeStopPacket::encode)
                .decoder(TimeStopPacket::decode)
                .consumerMainThread(TimeStopPacket::handle)
                .add();
        CHANNEL.messageBuilder(ControlInputPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ControlInputPacket::encode)
                .decoder(ControlInputPacket::decode)
                .consumerMainThread(ControlInputPacket::handle)
                .add();
        CHANNEL.messageBuilder(CameraPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CameraPacket::encode)
                .decoder(CameraPacket::decode)
                .consumerMainThread(CameraPacket::handle)
                .add();
    }
}
