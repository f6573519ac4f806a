/*
 * Server-to-client snapshot of a time stop: whether it is active, who stopped it, its centre,
 * elapsed and total ticks, immune entity ids and radius. ClientPackets.timeStop applies it on the
 * client, and the fields travel in one fixed order.
 */
package com.cyletor.network;

import com.cyletor.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Serveur → clients : état du Time Stop. */
public record S2CTimeStopSync(boolean active, int stopperId,
                              double x, double y, double z,
                              int elapsed, int stopTicks, int[] immune, float radius) {

    /** Message « arrêt » minimal. */
    public static S2CTimeStopSync inactive() {
        // Uses -1 for the stopper and an empty immune array, so encode always has a non-null array
        // to write.
        return new S2CTimeStopSync(false, -1, 0, 0, 0, 0, 0, new int[0], 0f);
    }

    public static void encode(S2CTimeStopSync m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.active);
        buf.m_130130_(m.stopperId);
        buf.writeDouble(m.x);
        buf.writeDouble(m.y);
        buf.writeDouble(m.z);
        buf.m_130130_(m.elapsed);
        buf.m_130130_(m.stopTicks);
        // The immune array is written with m_130089_ and read back with m_130100_ at the same
        // position, between stopTicks and radius.
        buf.m_130089_(m.immune);
        buf.writeFloat(m.radius);
    }

    public static S2CTimeStopSync decode(FriendlyByteBuf buf) {
        return new S2CTimeStopSync(
                buf.readBoolean(),
                buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130100_(),
                buf.readFloat());
    }

    /**
     * As with the other server-to-client packets, ClientPackets is reached only on a client
     * through DistExecutor.
     */
    public static void handle(S2CTimeStopSync m, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.timeStop(m));
        ctx.get().setPacketHandled(true);
    }
}
