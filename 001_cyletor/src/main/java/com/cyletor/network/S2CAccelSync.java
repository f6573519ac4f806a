/*
 * Server-to-client snapshot of the acceleration effect, handed to ClientPackets.accel on the
 * client. Fields are written and read in one fixed order, so changing either side alone shifts
 * every later field.
 */
package com.cyletor.network;

import com.cyletor.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Serveur → clients : état de l'accélération. */
public record S2CAccelSync(boolean active, int userId, int elapsed, int duration, boolean reset) {

    public static void encode(S2CAccelSync m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.active);
        // The three ints are written with m_130130_ and read back with m_130242_ in the same order
        // in decode.
        buf.m_130130_(m.userId);
        buf.m_130130_(m.elapsed);
        buf.m_130130_(m.duration);
        buf.writeBoolean(m.reset);
    }

    public static S2CAccelSync decode(FriendlyByteBuf buf) {
        return new S2CAccelSync(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(S2CAccelSync m, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the inner supplier only on the client, so a dedicated server never
        // reaches ClientPackets.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.accel(m));
        ctx.get().setPacketHandled(true);
    }
}
